package com.rallarex.idverification.hz.utils;

import android.content.Context;

import b.w;
import b.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExcelWriter {    
    public static b.d.k headerFormat = null;
    public static b.d.k bodyFormat = null;
    public static b.d.l headerFont = null;
    public static b.d.l bodyFont = null;
    public static b.d.k dataFormat = null;
    public static b.d.l dataFont = null;
    
    /**
     * Rebuilds the shared static styles on every export. On failure the error is printed, and the
     * fields not yet reached keep their earlier values, which are null on the first call.
     */
    public static void initStyles() {
        try {
            headerFont = new b.d.l (b.d.l.c ,14,b.d.l.i);
            headerFont.a(b.b.e.S);
            headerFormat = new b.d.k(headerFont);
            headerFormat.b(b.b.a_2.c);

            headerFormat.a(b.b.b_2.b, b.b.c.b);
            headerFormat.a(b.b.e.N);

            bodyFont =  new b.d.l(b.d.l.c,10,b.d.l.i);
            bodyFormat = new b.d.k (bodyFont);
            bodyFormat.b(b.b.a_2.c);
            bodyFormat.a(b.b.b_2.b, b.b.c.b);
            bodyFormat.a(b.b.e.S);
            
            dataFont = new b.d.l(b.d.l.c,12);
            dataFormat = new b.d.k(dataFont);
            dataFormat.a(b.b.b_2.b, b.b.c.b);
            
        } catch (b.d.q e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes any existing file at path and creates a new one with a single sheet named 身份信息表. The
     * path itself is written at index (0, 0), then the titles along index row 0. Errors are
     * printed and not reported to the caller.
     */
    public static void exportIdentityRecord(String path,String[] titles) {
    	initStyles();
    	b.d.p workbook = null;
    	try {
    		File file=new File(path);
    		if(file.exists()) {
    			file.delete();
    		}
    		file.createNewFile();
    		workbook = w.a(file);
            b.d.o sheet = workbook.a("身份信息表", 0);
            // 设置标题栏
            b.d.f label = new b.d.f(0, 0, path,headerFormat);
            sheet.a(label);
            for (int i = 0; i < titles.length; i++) {
            	if (i<=2) {
            		sheet.b(i, 10);
				}else {
					sheet.b(i, 30);
				}
                label = new b.d.f(i, 0,(String)titles[i], bodyFormat);
                sheet.a(label);
            }
            workbook.c();
        } catch (Exception e) {        	
            e.printStackTrace();
        } finally {
        	try {
        		if (workbook != null) {
                    workbook.b();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Does nothing for a null or empty list. Each element must be an ArrayList<String>; any other
     * type ends in a ClassCastException that is caught and printed.
     */
    public static <T> void exportRecordLists(List<T> exportList, String inputPath, Context context) {
        InputStream is = null;
        if (exportList==null||exportList.size()<=0) {
			return;
		}
        b.d.p workbook = null;
        try {
            x ws = new x();
            ws.a("UTF-8");
            File inputWorkbook = new File(inputPath);
            is = new FileInputStream(inputWorkbook);
            w tempWorkBook = w.a(is);
            workbook = w.a(new File(inputPath), tempWorkBook);
            b.d.o sheet = workbook.a(0);
            for (int i=0; i<exportList.size(); i++){            	
            	ArrayList<String> fields = (ArrayList)exportList.get(i);
            	for (int j = 0; j < fields.size(); j++) {
            		if (j<=2) {
                		sheet.b(j, 10);
    				}else {
    					sheet.b(j, 30);
    				}
					// List index i is passed as i + 1, one past the title row index 0 that
					// exportIdentityRecord uses.
					b.d.f rowLabel = new b.d.f(j,i + 1,fields.get(j),dataFormat);
                    sheet.a(rowLabel);                    
				}               
            }            
            workbook.c();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try 
            {
                if (workbook != null) {
                    workbook.b();
                }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
