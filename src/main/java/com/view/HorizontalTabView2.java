/*
 * Lays out a row of tabs as wide as their text, with 25 px padding on each side and dividers
 * hidden. A cursor image is stretched to the selected tab's measured width once the row is laid
 * out. setCurrentTab slides the cursor by the sum of the measured widths of the tabs before each
 * position, then rebuilds the row to recolor the text. Clicking a tab only notifies the listener,
 * so the caller has to call setCurrentTab to move the cursor.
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

import com.util.ShowLog;
import com.util.Utils;

import java.util.List;

import yb.lib.R;

/**
 * tab适应宽度的TAB
 * */
public class HorizontalTabView2 extends LinearLayout{
  
    private  List<String> tabNames;
    private  int  textNormalColor=0xFF868686;   //tab字体正常颜色
    private  int  textSelectColor=0xFFFF2222;   //tab字体被选中的颜色
    
    private  int  lineColor=0XFFCCCCCC;   //右边竖线的颜色
    private  int  currentPosition; //记下当前选中
    
    private  OnTabClickListener  onTabClickListener; //点击事件
    
    private  LinearLayout linearLayout;
    private  int offset=0;//动画图片偏移量
    private ImageView cursor;// 动画图片
    private int bmpW;// 动画图片宽度
    
    private int  displayWidth; //整个屏幕的宽度
    private boolean hasMiddleLine=false;//第一个和最后一个除外，每个Item有没有竖线,默认为无
    
    private  View  v;
    private Context context;
    public HorizontalTabView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initView();
    }
    public HorizontalTabView2(Context context) {
        this(context, null);
    }
    public HorizontalTabView2(Context context, AttributeSet attrs){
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
        this.displayWidth=screenWidth;
        // WRAP_CONTENT, so each tab is as wide as its padded text and the row can be shorter or
        // longer than the screen.
        LinearLayout.LayoutParams params=new  LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        this.tabNames=tabNames;
        for (int i = 0; i < tabNames.size(); i++) {
            //先添加每个Item项目
            linearLayout.addView(getTabView(tabNames.get(i), i,tabNames.size()-1), params);
            //添加横向的竖线
            if(i<tabNames.size()-1 && hasMiddleLine){//第一个和最后一个除外
                linearLayout.addView(getLineView());
            }
        }
        
        // Reset to the 60dp base before each rebuild, so the posted scale is measured against the
        // base width.
        bmpW = (int) (60*Utils.getDensity(context));// 获取动画宽度
        
        
        // Posted so it runs after the new children have been measured. It returns early when
        // currentPosition has no child, for instance with an empty list. Example: a measured width
        // of 210 with bmpW 180 gives scale about 1.17, and bmpW becomes 210.
        linearLayout.post(new Runnable() {
			
			@Override
			public void run() {
				 if (linearLayout.getChildAt(currentPosition) == null) {
					 return;
				 }
				 int width=linearLayout.getChildAt(currentPosition).getMeasuredWidth();
		        
			        float scale=((float) width / bmpW);
			        bmpW=(int) (bmpW*scale);
			     
				Matrix matrix = new Matrix();
		        matrix.postScale(scale, 1.0f);
		        cursor.setImageMatrix(matrix);
			}
		});
       
       
    }
    
    /**
     * Each pass sets bmpW to child i's measured width, up to int truncation, and adds it. With
     * widths 150, 210 and 180, position 2 gives 360 and position 0 gives 0. position must not
     * exceed the child count, and bmpW is left at the last width added.
     */
    private int getTranslateWidth(int position){
    	int offset=0;
    	for (int i = 0; i < position; i++) {
			int width=linearLayout.getChildAt(i).getMeasuredWidth();
	        
	        float scale=((float) width / bmpW);
	        bmpW=(int) (bmpW*scale);
	        offset+=bmpW;
		}
    	return offset;
    }
    
    /**
     * 设置选中的是第几个tab
     * */
    public void  setCurrentTab(int  position){
        if (currentPosition != position) {
            // 图片BMP,由原来的位置，所要移动的位置
            Animation animation = new TranslateAnimation(getTranslateWidth(currentPosition), getTranslateWidth(position), 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
        currentPosition=position;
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
       LayoutParams  params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       View  tabView=LayoutInflater.from(context).inflate(R.layout.horizontal_tab_item, null);
       TextView  tabNameTv=(TextView) tabView.findViewById(R.id.horizontal_tab_nameId);
      // 隐藏竖线
       View  line = tabView.findViewById(R.id.horizontal_tab_lineId);
       
       line.setVisibility(View.GONE);
       
       tabNameTv.setLayoutParams(params);
       // Padding is 25 px on each side.
       tabNameTv.setPadding(25, 0, 25, 0);
       tabNameTv.setText(tabName);
       
       if(currentPosition==position){
           tabNameTv.setTextColor(textSelectColor);
       }else{
           tabNameTv.setTextColor(textNormalColor); 
       }
       
       // Only notifies the listener; neither the cursor nor the colors change until setCurrentTab
       // is called.
       tabView.setOnClickListener(new  View.OnClickListener() {
        @Override
        public void onClick(View view) {
           if (onTabClickListener != null)
               onTabClickListener.OnClickTab(HorizontalTabView2.this, position);
        }
      });
       // The view is not laid out yet, so getWidth returns 0 here.
       ShowLog.showLog("tabView="+tabView.getWidth());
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
