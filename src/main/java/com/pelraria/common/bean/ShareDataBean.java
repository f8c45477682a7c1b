/*
 * Plain mutable holder for a share's content: picture id, title, subtitle, and header, watermark
 * and share bitmaps; only pic_id starts non-null.
 */
package com.pelraria.common.bean;

import android.graphics.Bitmap;

public class ShareDataBean {
    public String pic_id = "00000";            //图片id
    public String title;          //标题
    public String subTitle;          //副标题
    public Bitmap headerBitmap;      //头像图片
    public Bitmap waterBitmap;       //水印图片
    public Bitmap shareBitmap;
}
