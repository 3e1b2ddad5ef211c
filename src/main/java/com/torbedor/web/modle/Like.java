package com.torbedor.web.modle;

/**
 * Answer of following or unfollowing a shop; callers read nothing from it.
 */
public class Like {
}
