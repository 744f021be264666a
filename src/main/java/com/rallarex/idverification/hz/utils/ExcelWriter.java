/*
 * Writes identity records into an .xls file with the jxl library in two steps.
 * exportIdentityRecord builds a fresh workbook whose first sheet holds the header row, and
 * exportRecordLists reopens that file and writes one row per record below it. The cell formats are
 * static fields filled by initStyles, which only exportIdentityRecord calls. The header export
 * must therefore run first for data cells to get their format. Errors in either step are printed
 * and swallowed, so callers get no sign of failure.
 */
package com.rallarex.idverification.hz.utils;

import android.content.Context;

import jxl.Workbook;
import jxl.WorkbookSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExcelWriter {    
    /**
     * Shared formats: null until initStyles runs, and rebuilt each time it does.
     */
    public static jxl.write.WritableCellFormat headerFormat = null;
    public static jxl.write.WritableCellFormat bodyFormat = null;
    public static jxl.write.WritableFont headerFont = null;
    public static jxl.write.WritableFont bodyFont = null;
    public static jxl.write.WritableCellFormat dataFormat = null;
    public static jxl.write.WritableFont dataFont = null;
    
    /**
     * Header is 14pt bold Arial in light blue on very light yellow, centred. Body (column titles)
     * is 10pt bold, centred, on light blue. Data is 12pt plain. All three get thin borders on
     * every side.
     */
    public static void initStyles() {
        try {
            headerFont = new jxl.write.WritableFont (jxl.write.WritableFont.ARIAL ,14,jxl.write.WritableFont.BOLD);
            headerFont.setColour(jxl.format.Colour.LIGHT_BLUE);
            headerFormat = new jxl.write.WritableCellFormat(headerFont);
            headerFormat.setAlignment(jxl.format.Alignment.CENTRE);

            headerFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            headerFormat.setBackground(jxl.format.Colour.VERY_LIGHT_YELLOW);

            bodyFont =  new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL,10,jxl.write.WritableFont.BOLD);
            bodyFormat = new jxl.write.WritableCellFormat (bodyFont);
            bodyFormat.setAlignment(jxl.format.Alignment.CENTRE);
            bodyFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            bodyFormat.setBackground(jxl.format.Colour.LIGHT_BLUE);
            
            dataFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL,12);
            dataFormat = new jxl.write.WritableCellFormat(dataFont);
            dataFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            
        } catch (jxl.write.WriteException e) {
            e.printStackTrace();
        }
    }
    
    public static void exportIdentityRecord(String path,String[] titles) {
    	initStyles();
    	jxl.write.WritableWorkbook workbook = null;
    	try {
    		// Any existing file at path is deleted first, so this export always starts from an
    		// empty workbook.
    		File file=new File(path);
    		if(file.exists()) {
    			file.delete();
    		}
    		file.createNewFile();
    		workbook = Workbook.createWorkbook(file);
            jxl.write.WritableSheet sheet = workbook.createSheet("身份信息表", 0);
            // 设置标题栏
            jxl.write.Label label = new jxl.write.Label(0, 0, path,headerFormat);
            // The path text goes into cell (0,0); the loop below then also writes titles[0] to
            // cell (0,0).
            sheet.addCell(label);
            for (int i = 0; i < titles.length; i++) {
            	// Columns 0 to 2 are 10 characters wide and every later column 30;
            	// exportRecordLists sets the same widths.
            	if (i<=2) {
            		sheet.setColumnView(i, 10);
				}else {
					sheet.setColumnView(i, 30);
				}
                label = new jxl.write.Label(i, 0,titles[i], bodyFormat);
                sheet.addCell(label);
            }
            // Nothing reaches the file until write(); close() in the finally block releases it
            // even after an exception.
            workbook.write();
        } catch (Exception e) {        	
            e.printStackTrace();
        } finally {
        	try {
        		if (workbook != null) {
                    workbook.close();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    public static <T> void exportRecordLists(List<T> exportList, String inputPath, Context context) {
        InputStream is = null;
        // A null or empty list returns before the file is opened, leaving it untouched.
        if (exportList==null||exportList.size()<=0) {
			return;
		}
        jxl.write.WritableWorkbook workbook = null;
        try {
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("UTF-8");
            File inputWorkbook = new File(inputPath);
            is = new FileInputStream(inputWorkbook);
            Workbook tempWorkBook = Workbook.getWorkbook(is);
            // Builds a writable copy of the read workbook over the same path, so the header row is
            // kept and new cells are added to sheet 0.
            workbook = Workbook.createWorkbook(new File(inputPath), tempWorkBook);
            jxl.write.WritableSheet sheet = workbook.getSheet(0);
            for (int i=0; i<exportList.size(); i++){            	
            	// Each element must be an ArrayList of Strings; any other type throws
            	// ClassCastException, which the catch below only prints.
            	ArrayList<String> fields = (ArrayList)exportList.get(i);
            	for (int j = 0; j < fields.size(); j++) {
            		if (j<=2) {
                		sheet.setColumnView(j, 10);
    				}else {
    					sheet.setColumnView(j, 30);
    				}
					// Record i goes to row i + 1 because row 0 is the header, and field j goes to
					// column j. dataFormat is whatever the last initStyles call left.
					jxl.write.Label rowLabel = new jxl.write.Label(j,i + 1,fields.get(j),dataFormat);
                    sheet.addCell(rowLabel);                    
				}               
            }            
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The workbook is closed before the input stream it was read from.
            try 
            {
                if (workbook != null) {
                    workbook.close();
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
