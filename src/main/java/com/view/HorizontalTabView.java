/*
 * Lays out a row of equal-width tabs with a cursor image beneath them. addTab must come first: it
 * sets tabNames and displayWidth and stretches the cursor to one tab's width. setCurrentTab slides
 * the cursor by whole tab widths, then clears and rebuilds the row so the text colors follow the
 * new selection. Colors set later apply only from the next rebuild, and a tab click rebuilds
 * before notifying the listener.
 */
package com.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;

import java.util.List;

import yb.lib.R;

public class HorizontalTabView extends LinearLayout{
  
    private  List<String> tabNames;
    private  int  textNormalColor=0xFF868686;   //tab字体正常颜色
    private  int  textSelectColor=0xFFFF2222;   //tab字体被选中的颜色
    
    private  int  lineColor=0XFFCCCCCC;   //右边竖线的颜色
    /**
     * Starts at 0, so the first tab is drawn selected until setCurrentTab runs.
     */
    private  int  currentPosition; //记下当前选中
    
    private  OnTabClickListener  onTabClickListener; //点击事件
    
    private  LinearLayout linearLayout;
    private  int offset=0;//动画图片偏移量
    private ImageView cursor;// 动画图片
    /**
     * After addTab this holds one tab's width in pixels, used as the cursor's step.
     */
    private int bmpW;// 动画图片宽度
    
    private int  displayWidth; //整个屏幕的宽度
    private boolean hasMiddleLine=false;//第一个和最后一个除外，每个Item有没有竖线,默认为无
    private View  v;
    private Context context;
    
    public HorizontalTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initView();
    }
    public HorizontalTabView(Context context) {
        this(context, null);
    }
    public HorizontalTabView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    private void  initView(){
         v = LayoutInflater.from(context).inflate(R.layout.horizontal_tab, this,true);
         linearLayout=(LinearLayout) v.findViewById(R.id.horizontal_tab_linearLayoutId);
         
         cursor=(ImageView) v.findViewById(R.id.horizontal_tab_cursor);
    }
    /**
     * 设置tab高度
     * */
    public void setHeight(int height,Context context) {
        // Changes the inner row's height, converting height from dp. inflate with attachToRoot
        // true returns the root, so v is this view, which gets MATCH_PARENT x WRAP_CONTENT params.
        LinearLayout.LayoutParams   layoutParams=(LayoutParams) linearLayout.getLayoutParams();
        layoutParams.height=(int) (height*Utils.getDensity(context));
        
        LinearLayout.LayoutParams  layoutParams2 =new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(layoutParams2);
    }
    /**
     * 设置动画图
     * */
    public void setCursor(int bg_line) {
        cursor.setImageResource(bg_line);
    }
    /**
     * 添加Tab
     * */
    public void addTab(List<String>  tabNames, int  screenWidth){
        // Appends to the row without clearing it, which is why setCurrentTab removes all views
        // first. An empty list makes the division below throw ArithmeticException.
        this.displayWidth=screenWidth;
        // Width 0 with weight 1 gives every tab an equal share of the row.
        LinearLayout.LayoutParams params=new  LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        this.tabNames=tabNames;
        for (int i = 0; i < tabNames.size(); i++) {
            //先添加每个Item项目
            linearLayout.addView(getTabView(tabNames.get(i), i,tabNames.size()-1), params);
            //添加横向的竖线
            if(i<tabNames.size()-1 && hasMiddleLine){//第一个和最后一个除外
                linearLayout.addView(getLineView());
            }
        }
        
        bmpW = (int) (60*Utils.getDensity(context));// 获取动画宽度
        int tabWidth=displayWidth/tabNames.size();
        // Example: screen 1080, 4 tabs gives tabWidth 270. At density 3 the cursor base is 180, so
        // scale is 1.5 and bmpW becomes 270. The matrix stretches only the x axis.
        float scale=((float) tabWidth / bmpW);
        
        bmpW=(int) (bmpW*scale);
        
        Matrix matrix = new Matrix();
        matrix.postScale(scale, 1.0f);
        cursor.setImageMatrix(matrix);
    }
    
    /**
     * 设置选中的是第几个tab
     * */
    public void  setCurrentTab(int  position){
        // From tab 0 to tab 2 with bmpW 270, the cursor slides from 0 to 540. Fill-after keeps it
        // there, and the next slide starts from currentPosition * bmpW, the same place.
        if (currentPosition != position) {
            // 图片BMP,由原来的位置，所要移动的位置
            Animation animation = new TranslateAnimation(currentPosition * bmpW, position * bmpW, 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
        currentPosition=position;
        // Rebuilt from the stored names and width so the selected tab gets textSelectColor.
        linearLayout.removeAllViews();
        addTab(tabNames, displayWidth);
    }
    /**
     * 设置正常的字体的颜色和被选中的颜色
     * */
    public void setTextColor(int textNormalColor,int textSelectColor) {
        this.textNormalColor = textNormalColor;
        this.textSelectColor = textSelectColor;
    }
       
    /**
     * 设置竖线的颜色
     * */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
    
    public void  setBackgroundColor(int color){
        linearLayout.setBackgroundColor(color);
    }
    /**
     * 设置backgound
     * */
    public void setBackgroundColor(Drawable drawable) {
        linearLayout.setBackgroundDrawable(drawable);
    }
    
    private View  getLineView(){
        LinearLayout.LayoutParams  params=new LayoutParams(1, LayoutParams.MATCH_PARENT);
        View  view=new View(context);
        view.setBackgroundColor(lineColor);
        view.setLayoutParams(params);
        return  view;
    }
    
    /**
     * 为每个tab创建一个View，并返回
     * */
    private  View    getTabView(String tabName,final  int  position,int maxPostion){
       LayoutParams  params=new LayoutParams(displayWidth/tabNames.size(), LayoutParams.WRAP_CONTENT,1);
       View  tabView=LayoutInflater.from(context).inflate(R.layout.horizontal_tab_item, null);
       TextView  tabNameTv=(TextView) tabView.findViewById(R.id.horizontal_tab_nameId);
       View  line = tabView.findViewById(R.id.horizontal_tab_lineId);
       
       //最后一个不显示竖线
       if(position==maxPostion){
           line.setVisibility(View.GONE);
       }
       tabNameTv.setLayoutParams(params);
       tabNameTv.setText(tabName);
       
       if(currentPosition==position){
           tabNameTv.setTextColor(textSelectColor);
       }else{
           tabNameTv.setTextColor(textNormalColor); 
       }
       tabView.setOnClickListener(new  View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row is rebuilt before the listener, if one is set, is notified.
            setCurrentTab(position);
        if (onTabClickListener != null)
            onTabClickListener.OnClickTab(HorizontalTabView.this, position);
        }
      });
       return  tabView;
    }
    
    /**
     * tab点击的接口
     * */
    public  static interface OnTabClickListener{
        public  void  OnClickTab(View view,int position);
    }
    public  void  setOnTabClickListener(OnTabClickListener onTabClickListener){
        this.onTabClickListener=onTabClickListener;
    }
}
