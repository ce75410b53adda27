/*
 * Builds a detail page entirely in code: a title strip at the top, a bottom bar with two square
 * buttons and an install button between them, and a scrolling column between the two bars. The
 * column stacks an icon-and-text header with a download button, a divider, two side-by-side
 * pictures, a second divider, an introduction section, a heading for related apps, and a
 * fixed-height box holding a hidden two-column grid and a progress bar. Relative rules tie
 * children together through numeric IDs from 20001 to 20026. Every button shares one press
 * listener that dims its background.
 */
package com.garlavo.jp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.jp.ui2.WrapHeightGridView;
import com.garlavo.jp.utils.AppUtils;

public final class AppDetailLayout extends RelativeLayout
{
    /**
     * One instance is shared by the support, share, install and download buttons. It only changes
     * the background alpha, so each view it is attached to must have a background, as all four do.
     */
    private View.OnTouchListener touchListener;
    private int smallSpace,mediumSpace;
    /**
     * These are scratch params reused for each child. Each use starts with a new instance, so no
     * two views share one object. createDivider also overwrites this field.
     */
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout.LayoutParams linearParams;
    private int accentColor=Color.rgb(0xbd, 0x49, 0x32);

    public AppDetailLayout(Context context)
    {
        super(context);
        touchListener=new PressAlphaListener(this);
        // These are the base spacing units, and most sizes below are multiples of them. For
        // example, the bottom buttons are smallSpace*9 square, so a smallSpace of 10 gives 90 by
        // 90.
        smallSpace=AppUtils.dpToPx(context, 5F);
        mediumSpace=AppUtils.dpToPx(context, 8F);

        setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);

        TextView title=new TextView(context);
        // The scroll area is placed BELOW ID 20001, so changing this ID means changing that rule
        // too.
        title.setId(20001);
        title.setTextColor(Color.rgb(0xbd,0x48,0x32));
        title.setTextSize(15F);
        // Long titles are cut to two lines, which keeps the strip's height bounded.
        title.setMaxLines(2);
        title.setBackgroundColor(Color.rgb(0xff,0xd3,0x4e));
        title.setPadding(smallSpace*2, smallSpace, smallSpace, smallSpace);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(relativeParams);
        addView(title);

        RelativeLayout bottomBar=new RelativeLayout(context);
        bottomBar.setId(20002);
        bottomBar.setBackgroundColor(Color.rgb(0xff,0xfa,0xd5));
        bottomBar.setPadding(smallSpace*3, smallSpace*2, smallSpace*3, smallSpace*2);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The bar is pinned to the bottom, and the scroll area uses ID 20002 as its ABOVE anchor.
        relativeParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(relativeParams);
        //左侧按钮
        ImageButton support=new ImageButton(context);
        support.setId(20003);
        support.setBackgroundColor(accentColor);
        relativeParams=new RelativeLayout.LayoutParams(
                smallSpace*9, smallSpace*9);
        relativeParams.addRule(ALIGN_PARENT_LEFT);
        relativeParams.addRule(CENTER_VERTICAL);
        support.setLayoutParams(relativeParams);
        support.setOnTouchListener(touchListener);
        bottomBar.addView(support);
        //右侧按钮
        ImageButton share=new ImageButton(context);
        share.setId(20005);
        share.setBackgroundColor(accentColor);
        relativeParams=new RelativeLayout.LayoutParams(
                smallSpace*9, smallSpace*9);
        relativeParams.addRule(ALIGN_PARENT_RIGHT);
        relativeParams.addRule(CENTER_VERTICAL);
        share.setLayoutParams(relativeParams);
        share.setOnTouchListener(touchListener);
        bottomBar.addView(share);
        //安装
        Button install=new Button(context);
        install.setId(20004);
        install.setTextSize(20F);
        install.setTextColor(Color.WHITE);
        install.setText("马上安装");
        install.setBackgroundColor(accentColor);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, smallSpace*9);
        // The width spans the gap between the support (20003) and share (20005) buttons, minus a
        // 4*smallSpace margin on each side. Because both horizontal edges are fixed by these
        // rules, CENTER_IN_PARENT only centers the button vertically.
        relativeParams.addRule(RIGHT_OF, 20003);
        relativeParams.addRule(LEFT_OF, 20005);
        relativeParams.addRule(CENTER_IN_PARENT);
        relativeParams.leftMargin=smallSpace*4;
        relativeParams.rightMargin=smallSpace*4;
        install.setLayoutParams(relativeParams);
        install.setOnTouchListener(touchListener);
        bottomBar.addView(install);

        addView(bottomBar);

        ScrollView dataFrame=new ScrollView(context);
        dataFrame.setId(20006);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The scroll area sits between the title and the bottom bar, so only the middle section
        // scrolls while both bars stay in place.
        relativeParams.addRule(BELOW, 20001);
        relativeParams.addRule(ABOVE, 20002);
        dataFrame.setLayoutParams(relativeParams);
        dataFrame.setFadingEdgeLength(0);
        dataFrame.setVerticalScrollBarEnabled(false);
        dataFrame.setHorizontalScrollBarEnabled(false);

        LinearLayout layout=new LinearLayout(context);
        layout.setId(20007);
        layout.setOrientation(LinearLayout.VERTICAL);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setPadding(mediumSpace, mediumSpace, mediumSpace, mediumSpace);
        layout.setLayoutParams(relativeParams);

        //上方信息
        RelativeLayout appInfo=new RelativeLayout(context);
        appInfo.setId(20008);
        appInfo.setPadding(0, smallSpace, smallSpace, smallSpace);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(CENTER_VERTICAL);
        appInfo.setLayoutParams(relativeParams);
        //图标
        ImageView img=new ImageView(context);
        img.setId(20009);
        relativeParams=new RelativeLayout.LayoutParams(
                smallSpace*12, smallSpace*12);
        // The icon is a smallSpace*12 square on the left, so a smallSpace of 10 gives 120 by 120.
        // The text column is laid out RIGHT_OF its ID 20009.
        relativeParams.addRule(ALIGN_PARENT_LEFT);
        img.setLayoutParams(relativeParams);
        appInfo.addView(img);
        //信息
        LinearLayout textinfo=new LinearLayout(context);
        textinfo.setOrientation(LinearLayout.VERTICAL);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.leftMargin=mediumSpace;
        // Name, size and version stack vertically to the right of the icon, with a mediumSpace gap
        // between them. Only the size line gets an extra 3-unit top margin.
        relativeParams.addRule(RIGHT_OF, 20009);
        textinfo.setLayoutParams(relativeParams);
        //名字
        TextView tiName=new TextView(context);
        tiName.setId(20010);
        tiName.setTextColor(Color.BLACK);
        tiName.setTextSize(16F);
        linearParams=new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tiName.setLayoutParams(linearParams);
        textinfo.addView(tiName);
        //文件大小
        TextView tiSize=new TextView(context);
        tiSize.setId(20011);
        tiSize.setTextColor(Color.rgb(0x5b,0x5b,0x5b));
        tiSize.setTextSize(14F);
        linearParams=new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.topMargin= AppUtils.dpToPx(context, 3F);
        tiSize.setLayoutParams(linearParams);
        textinfo.addView(tiSize);
        //APP版本
        TextView tiVersion=new TextView(context);
        tiVersion.setId(20012);
        tiVersion.setTextColor(Color.rgb(0x5b,0x5b,0x5b));
        tiVersion.setTextSize(14F);
        linearParams=new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tiVersion.setLayoutParams(linearParams);
        textinfo.addView(tiVersion);
        appInfo.addView(textinfo);
        //下载按钮
        Button download=new Button(context);
        download.setId(20013);
        download.setText("免费下载");
        download.setTextColor(Color.WHITE);
        download.setTextSize(18F);
        download.setBackgroundColor(accentColor);
        download.setOnTouchListener(touchListener);
        download.setPadding(smallSpace * 4, 0, smallSpace * 4, 0);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, mediumSpace*5);
        relativeParams.rightMargin=smallSpace*2;
        relativeParams.addRule(ALIGN_PARENT_RIGHT);
        relativeParams.addRule(CENTER_VERTICAL);
        download.setLayoutParams(relativeParams);
        appInfo.addView(download);
        layout.addView(appInfo);

        //分割线1
        TextView line1=createDivider(context);
        layout.addView(line1);

        //两张图
        int padding=AppUtils.dpToPx(context, 3F);
        LinearLayout pictures=new LinearLayout(context);
        pictures.setId(20014);
        pictures.setOrientation(LinearLayout.HORIZONTAL);
        pictures.setPadding(padding, padding, padding, padding);
        pictures.setBackgroundColor(Color.rgb(0xec,0xec,0xec));
        linearParams=new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.topMargin=linearParams.bottomMargin=smallSpace*2;
        pictures.setLayoutParams(linearParams);
        pictures.setGravity(Gravity.FILL_HORIZONTAL);
        //图片1
        img=new ImageView(context);
        img.setId(20015);
        linearParams=new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        // Zero width with equal weights splits the strip's inner width evenly between the two
        // pictures. adjustViewBounds lets each picture's height follow its image's aspect ratio.
        linearParams.weight=1F;
        linearParams.rightMargin=padding;
        img.setLayoutParams(linearParams);
        img.setAdjustViewBounds(true);
        pictures.addView(img);
        //图片2
        img=new ImageView(context);
        img.setId(20016);
        linearParams=new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        linearParams.weight=1F;
        linearParams.leftMargin=padding;
        img.setLayoutParams(linearParams);
        img.setAdjustViewBounds(true);
        pictures.addView(img);
        layout.addView(pictures);

        //分割线2
        TextView line2=createDivider(context);
        layout.addView(line2);

        //软件介绍
        RelativeLayout frame=new RelativeLayout(context);
        frame.setId(20017);
        frame.setPadding(0, mediumSpace, 0, mediumSpace);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        frame.setLayoutParams(relativeParams);
        //信息标题
        TextView introTitle=new TextView(context);
        introTitle.setId(20018);
        introTitle.setTextColor(Color.rgb(34,100,107));
        introTitle.setTextSize(18F);
        introTitle.setText("软件介绍:");
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(ALIGN_PARENT_LEFT);
        introTitle.setLayoutParams(relativeParams);
        frame.addView(introTitle);
        //简介
        TextView intro=new TextView(context);
        intro.setId(20020);
        intro.setTextColor(Color.rgb(0x5b,0x5b,0x5b));
        intro.setTextSize(15F);
        intro.setTextScaleX(1F);
        // Lines get 5 extra units plus a 1.2 multiplier. setLines then fixes the intro at exactly
        // three lines of height, whatever the text length.
        intro.setLineSpacing(5F, 1.2F);
        intro.setLines(3);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(BELOW,20018);
        relativeParams.leftMargin=2;
        intro.setLayoutParams(relativeParams);
        ImageView mark=new ImageView(context);
        mark.setId(20019);
        mark.setBackgroundColor(Color.rgb(0xdc,0x9e,0x36));
        relativeParams=new RelativeLayout.LayoutParams(
                mediumSpace*3, mediumSpace*3);
        relativeParams.addRule(ALIGN_PARENT_RIGHT);
        // The mark sits at the right edge, below the intro (20020). RelativeLayout resolves rules
        // by ID, not by add order, so adding the mark before the intro still places it correctly.
        relativeParams.addRule(BELOW, 20020);
        mark.setLayoutParams(relativeParams);
        frame.addView(mark);
        frame.addView(intro);
        layout.addView(frame);

        //下载用户还下载了
        RelativeLayout otherApp=new RelativeLayout(context);
        otherApp.setPadding(0, 0, 0, mediumSpace);
        otherApp.setId(20021);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        otherApp.setLayoutParams(relativeParams);
        //分割线
        TextView separator=new TextView(context);
        separator.setBackgroundColor(Color.rgb(0x95,0x95,0x95));
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        // This one-unit line across the top of the heading uses the same gray as createDivider.
        relativeParams.addRule(ALIGN_PARENT_TOP);
        separator.setLayoutParams(relativeParams);
        otherApp.addView(separator);
        //名字
        TextView info=new TextView(context);
        info.setId(20022);
        info.setTextColor(Color.BLACK);
        info.setTextSize(18F);
        info.setText("下载了此应用的用户还下载了：");
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The heading text and its mark both get a mediumSpace top margin, so they clear the
        // separator and line up with each other.
        relativeParams.topMargin=mediumSpace;
        info.setLayoutParams(relativeParams);
        otherApp.addView(info);
        mark=new ImageView(context);
        mark.setId(20023);
        mark.setBackgroundColor(Color.rgb(0xdc,0x9e,0x36));
        relativeParams=new RelativeLayout.LayoutParams(
                mediumSpace*3, mediumSpace*3);
        relativeParams.addRule(ALIGN_PARENT_RIGHT);
        relativeParams.topMargin=mediumSpace;
        mark.setLayoutParams(relativeParams);
        otherApp.addView(mark);

        layout.addView(otherApp);

        RelativeLayout others=new RelativeLayout(context);
        others.setId(20024);
        others.setPadding(0, 0, 1, 0);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, smallSpace*24+3);
        others.setLayoutParams(relativeParams);

        WrapHeightGridView gridView=new WrapHeightGridView(context);
        gridView.setId(20025);
        gridView.setPadding(1, 1, 1, 1);
        // The gray background shows through the one-unit padding and spacing wherever the cells do
        // not cover it.
        gridView.setBackgroundColor(Color.GRAY);
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(1);
        gridView.setFadingEdgeLength(0);
        // The grid starts hidden, so the progress bar is the only visible child of this box until
        // the grid's visibility is changed.
        gridView.setVisibility(View.GONE);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // A transparent selector means pressed or selected cells draw no highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setNumColumns(2);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(relativeParams);
        others.addView(gridView);
        //进度
        ProgressBar progressBar=new ProgressBar(context);
        progressBar.setId(20026);
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The progress bar is centered both ways within the fixed-height box.
        relativeParams.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(relativeParams);
        others.addView(progressBar);

        layout.addView(others);

        // The column joins the scroll view, and the scroll view joins this layout, only after
        // every section has been built.
        dataFrame.addView(layout);
        addView(dataFrame);
    }

    /**
     * Returns a full-width view one unit high in divider gray, for the caller to add to the
     * column. It assigns relativeParams as a side effect.
     */
    private TextView createDivider(Context context)
    {
        TextView line=new TextView(context);
        line.setBackgroundColor(Color.rgb(0x95,0x95,0x95));
        relativeParams=new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(relativeParams);
        return line;
    }

}
