/*
 * Keeps a short, file-backed history of Geo entries. The constructor loads the serialized list
 * from history.txt, or starts an empty one. saveGeo adds an entry and rewrites the file.
 * deleteHistory removes the file and empties the in-memory list.
 */
package com.torbedor.found;

import com.torbedor.shejianmall.utils.SerializableIOUtil;
import com.torbedor.web.modle.Geo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryDataHelper {
    List<Geo>geos;
    String fileName="history.txt";
    public HistoryDataHelper(){
        geos=getHistory();
    }
   public List<Geo>getHistory(){
        geos=(List<Geo>) SerializableIOUtil.readObjectFromFile(fileName);
       if(geos==null)//说明还没有保存过
       {
           geos=new ArrayList<Geo>();
       }
       return geos;
   }
    public void saveGeo(Geo geo){
        boolean flag=true;//默认可以保存
        if(geos.size()==0)//列表为空
        {
            flag=true;
        }
        else
        {
            for(int i=0;i<geos.size();i++)
            {
                // A stored address that ends with the new one counts as a duplicate, so nothing is
                // added and the file is not rewritten.
                if(geos.get(i).getAddress().endsWith(geo.getAddress()))//有相同地址不用重复保存
                {
                    flag=false;
                }
            }
        }
        if(flag) {//保存
            geos.add(geo);
            // Adding a sixth entry drops index 0, the oldest, so at most five remain: five stored
            // plus one new makes six, which is trimmed back to five.
            if(geos.size()>=6)//最多保留五条数据
            {
                List<Geo>temp=new ArrayList<Geo>();
                for(int i=1;i<geos.size();i++)
                {
                    temp.add(geos.get(i));//去掉最旧的数据
                }
                geos=temp;
            }
            //保存进磁盘
            SerializableIOUtil.writeObjectToFile(geos,fileName);
            }
    }
    public void deleteHistory(){//清空历史
        File file=new File(SerializableIOUtil.dir,fileName);
        file.delete();//删除文件
        geos.clear();
    }
}
