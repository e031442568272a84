/*
 * Loads the face images once from the fields of R.raw into two lists matched by index: ids from
 * the map's "id" entry and names from its "name" entry. It then builds one GridView page per
 * totalCount faces and hands the pages to facePager. Each page's adapter and click listener find a
 * face by the same index, page * totalCount + position. Each page ends with an extra delete cell,
 * and a click sends either "del" or a one-image Spanned to faceCallBack. getHtmlContent turns
 * "<-name->" tokens into image spans for an EditText, and getText turns the EditText's Spanned
 * back into those tokens.
 */
package com.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.util.Utils;
import com.velmerex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Emoji picker panel: builds one 7-column GridView page per totalCount faces and hands the pages
 * to facePager, and converts between "<-name->" text tokens and Html img spans whose src is a
 * resource id.
 */
public class FaceLayout extends LinearLayout{
    
    //添加表情资源
    private List<Integer> faceIntegers =new ArrayList<Integer>();
    /**
     * Same order as faceIntegers: the name at index i belongs to the resource id at index i, which
     * getHtmlContent relies on.
     */
    private List<String> faceNameList=new ArrayList<String>();
    
    public MyViewPager2  facePager; // 表情portion的布局
    private InputMethodManager imm;  //输入法管理
    
    private FaceCallBack  faceCallBack; //返回表情接口
    private Context context;
   
    /**
     * Given in dp and turned into pixels once in initView; at density 2.0 this becomes 50 px.
     */
    private  int iconSize=25;   //图片的大小
    private  int verticalSpacing=10;   //gridView垂直间距
    /**
     * With 7 columns, 27 faces plus the delete cell make 28 cells, exactly 4 full rows.
     */
    private  int totalCount=27;  //每页的总数
    
    public FaceLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    public FaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    public FaceLayout(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }
    
    public FaceLayout(Context context,FaceCallBack faceCallBack) {
        super(context);
        this.context=context;
        this.faceCallBack=faceCallBack;
        initView();
    }
    /**
     * 表情
     * */
    public void setFaceCallBack(FaceCallBack faceCallBack) {
        this.faceCallBack = faceCallBack;
    }
    /**
     * 获取表情布局
     * */
    private void initView(){
        // Must come before initFaceView, which reads verticalSpacing, and before any image span is
        // built, since those read iconSize.
        verticalSpacing=(int) (this.verticalSpacing*Utils.getDensity(context));
        iconSize=(int) (this.iconSize*Utils.getDensity(context));
        LayoutInflater inflater = LayoutInflater.from(context);  
        View view = inflater.inflate(R.layout.base_face_layout, this, true);  
        // 表情gridView
        facePager = (MyViewPager2) view.findViewById(R.id.comment_face_grdv);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The list is empty on a new instance, so each FaceLayout reads the R.raw fields here.
        if(faceIntegers.size()==0){
            Field[] fields = R.raw.class .getFields();
            Map<String, List> listMap = Utils.getImageValues(fields);
            faceIntegers =  listMap.get("id");
            faceNameList =listMap.get("name");
        }
        // Runs last because it needs facePager and both lists set.
        initFaceView();
    }
    /**
     * 设置某一页显示几行
     * */
    public void setCount(int count){
        // Seven columns per row, so count 3 gives 21 faces per page; the pages are built again
        // with the new size.
        this.totalCount=count*7;
        initFaceView();
    }
    /**
     * Page count is the ceiling of faces / totalCount: 60 faces at 27 per page give 60 / 27 = 2,
     * remainder 6, so 3 pages. With no faces, no page is built.
     */
    private void initFaceView() {
        List<View> views = new ArrayList<View>();
        
        //获取一共有几页
        int totalNumber=faceIntegers.size() / totalCount;
        
        if(faceIntegers.size() % totalCount > 0){
            totalNumber++;//加上最后一页
        }
        for (int i = 0;i< totalNumber; i++) {
            GridView gridView = new GridView(context);  
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setNumColumns(7);
            // Only the last page of a partial split gets the remainder, so with 60 faces page 2
            // shows 6 faces plus the delete cell.
            if (faceIntegers.size() % totalCount> 0 && i==totalNumber-1) {
                gridView.setAdapter(new FaceAdapter(faceIntegers.size() % totalCount, i));
            } else {
                gridView.setAdapter(new FaceAdapter(totalCount, i));
            }
           
            views.add(gridView);
            // The listener gets the page index so it can add i * totalCount to the clicked
            // position.
            gridView.setOnItemClickListener(new FaceListen(i));
        }
       
        facePager.setContent(views);
    }
    /**
     * 获取解析的插入符号
     * */
    public String getText(Spanned spanned) {
        String text=Html.toHtml(spanned);
        text=FilterHtml(text);
        try {
            String pieces[]=text.split("<img");
            // text is cleared before the loop, so if parsing or the name lookup throws, the text
            // built so far is returned.
            text="";
            for (int i = 0; i < pieces.length; i++) {
               if(i>0){
                   pieces[i]=pieces[i].replace("src=\"", "");
                   String parts[]=pieces[i].split("\">");
                for (int j = 0; j < parts.length; j++) {
                    if (j == 0) {
                        int resId = Integer.parseInt(parts[0].trim());
                        String name=getResources().getResourceEntryName(resId);
                        text+="<-"+name+"->";
                    } else {
                        text+= parts[j];
                    }
                }
               }else{
                 text +=pieces[i];
               }
           }
            return text;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return text;
    }
    /**
     * 过滤HTML标签
     * */
       public String FilterHtml(String str) {  
            // Removes every tag except those starting with br or img, then decodes numeric
            // character references; named ones such as &lt; and &amp; stay as they are.
            str=str.replaceAll("<(?!br|img)[^>]+>",""); 
            str=str.trim();
          // Any non-numeric text after "&#" throws NumberFormatException from here, outside
          // getText's try block.
          return decodeCharRefs(str); 
    }  
       /**
        * Each ';'-separated piece keeps its text before "&#" and turns the decimal number after it
        * into its character, so "&#20320;&#22909;" becomes two characters and "&#128512;" one
        * emoji. The ';' ending a numeric reference is consumed; every other ';' is put back.
        */
       public String decodeCharRefs(String str) {
           String result = "";
           String[] pieces = str.split(";", -1);
           for (int i = 0; i < pieces.length; i++) {
               int index = pieces[i].indexOf("&#");
               String piece = pieces[i];
               if (index > -1) {
                   if (index > 0) {
                       String prefix=piece.substring(0, index);
                       result+=prefix;
                       piece = piece.substring(index);
                   }
                   index = Integer.parseInt(piece.replace("&#", ""));
                   result+=new String(Character.toChars(index));
               } else {
                   result+=pieces[i];
                   // split with limit -1 keeps a trailing empty piece, so "a;" gives ["a", ""] and
                   // comes back as "a;". The last piece gets no ';' added.
                   if (i < pieces.length - 1) {
                       result+=";";
                   }
               }
           }
           return result;
          }
    /**
     * 切换输入法显示
     * */
    public void  hideOrShowSoftInput(){
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 隐藏输入法
     * */
    public void  hideSoftInput(View  view){
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
    }
    /**
     * 这样就可以传到EditText上
     * */
    public CharSequence getHtmlContent(String string) {
        if(string==null  || "".equals(string)){
            return "";
        }
        //解析成html
        while (string.contains("<-") && string.indexOf("->", string.indexOf("<-")+2) > -1) {
           String name=string.substring(string.indexOf("<-")+2,string.indexOf("->", string.indexOf("<-")+2));
          try{
            string=string.replace("<-"+name+"->", "<img src=\""+faceIntegers.get(faceNameList.indexOf(name))+"\">");
          }catch(Exception e){
              e.printStackTrace();
              // An unknown name gives indexOf -1, so get throws, and the token becomes "<name>";
              // that removes the "<-" and lets the loop move on.
              string=string.replace("<-"+name+"->", "<"+name+">");
          }
        }
        return getHtmlContent2(string);
    }
    
    /**
     * The ImageGetter reads each src as a resource id and sizes the drawable to iconSize square
     * pixels.
     */
    private CharSequence getHtmlContent2(String string) {
         // 取资源图片
        Html.ImageGetter imgGetter = new Html.ImageGetter() {  
            @Override  
            public Drawable getDrawable(String source) {  
                int id = Integer.parseInt(source);  
                //根据id从资源文件中获取图片对象  
                Drawable d = getResources().getDrawable(id);  
                d.setBounds(0, 0, iconSize, iconSize);
                return d;  
            }  
        };  
        return Html.fromHtml(string, imgGetter, null);
    }
    /**
     * 接口返回事件
     * */
    public  interface  FaceCallBack{
        /**
         * 编辑时判断是不是删除，不是的话是HTML
         * */
        public void EditCallBack(CharSequence content);
    }
    
    /**
     * Shows count faces of page index plus one delete cell, which sits at position count.
     */
    private   class  FaceAdapter  extends  BaseAdapter{
        private int count; // 表情picture的总数
        private int index; // 选择表情portion的index
        
        public FaceAdapter(int count,  int index) {
            this.count=count;
            this.index=index;
        }
        
        public int getCount() {
            return count + 1;
        }
        
        public Object getItem(int position) {
            return null;
        }
        
        public long getItemId(int position) {
            return 0;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                 convertView = LayoutInflater.from(context).inflate(R.layout.base_face_item_layout, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.face_item_img); 
                convertView.setTag(viewHolder);
            }  
            
                ViewHolder holder = (ViewHolder) convertView.getTag(); 
                if (position == count) { // 多余一个的del_ico
                    holder.imageView.setImageResource(R.drawable.del_ico);
                    return convertView;
                }
               
                // Same formula as FaceListen: page 1, position 4 with totalCount 27 gives face 31.
                int faceIndex=this.index*totalCount+position;
               
                int resId = faceIntegers.get(faceIndex);
                holder.imageView.setImageResource(resId);
               
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
    
  
    class ViewHolder {
        ImageView imageView; 
    }
    
    private class FaceListen  implements   AdapterView.OnItemClickListener{
        private int index;
        public FaceListen(int index) {
            this.index=index;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // getCount is count + 1, so the last position is always the delete cell.
            if (position== parent.getCount() - 1) { 
                // 若最后一个删除键
                if (faceCallBack != null) {
                    faceCallBack.EditCallBack("del");
                }
            } else { 
                Html.ImageGetter imgGetter = new Html.ImageGetter() {  
                    @Override  
                    public Drawable getDrawable(String source) {  
                        int id = Integer.parseInt(source);  
                        //根据id从资源文件中获取图片对象  
                        Drawable d = getResources().getDrawable(id); 
                        d.setBounds(0, 0, iconSize, iconSize);
                        return d;  
                    }  
                };
                
               // Uses the current totalCount, so it matches the adapter only while setCount has
               // not run since the pages were built.
               int faceIndex= this.index*totalCount + position;
               
               int resId=faceIntegers.get(faceIndex);
               // Html.fromHtml turns this one tag into an image span whose drawable comes from
               // imgGetter.
               String html="<img src='"+resId+"'/>";
               CharSequence face = Html.fromHtml(html, imgGetter, null);  
                if (faceCallBack != null) {
                    faceCallBack.EditCallBack(face);
                }
            }
        }
        
    }
    
}
