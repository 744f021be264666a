/*
 * Stamps a text watermark onto every page of an existing PDF through an iText PdfStamper, reading
 * src and writing dest; the instance keeps the first Context given to getInstance.
 */
package com.rallarex.idverification.hz.utils;

import android.content.Context;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.lowagie.text.PageSize;

import java.io.FileOutputStream;
import java.io.IOException;

public class PdfWatermark {
    private Context context;
    private static PdfWatermark instance;
    private PdfWatermark(Context context){
        this.context = context;
    }
    public static PdfWatermark getInstance(Context context){
        if(instance == null){
            instance = new PdfWatermark(context);
        }
        return instance;
    }
    public void addWatermark(String src, String dest,String watermarkContent) throws DocumentException, IOException {
        //读取pdf文件
        PdfReader reader = new PdfReader(src);
        //利用pdf生成的工具，创建一个经过加戳处理的文件
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
        PdfContentByte under;
        // Pages count from 1, so the bound is one past the last page: three pages give i = 1, 2,
        // 3.
        int pageSize = reader.getNumberOfPages() + 1;
        BaseFont font = BaseFont.createFont("STSong-Light","UniGB-UCS2-H", false);
        //在每一页加戳
        for (int i = 1; i < pageSize; i++) {
            // Over-content draws above the page's existing content; the text is red 38-point
            // STSong-Light, centred on the middle of an A4 page at 45 degrees whatever the page's
            // real size.
            under = stamper.getOverContent(i);
            under.beginText();
            // 字体的颜色
            under.setColorFill(BaseColor.RED);
            // 字体的字号
            under.setFontAndSize(font, 38);
            //水印文字成45度角倾斜
            under.showTextAligned(PdfContentByte.ALIGN_CENTER, watermarkContent, PageSize.A4.width() / 2, PageSize.A4.height() / 2, 45);
            under.endText();
        }
        // Closing the stamper writes the stamped document to dest.
        stamper.close();
    }
}
