/*
 * Exports recognized ID card records in three ways: it copies each card's images into a numbered
 * folder, writes one XML file per card, and builds one spreadsheet of all rows. It also lays out
 * the card images as PDF pages and hands that PDF to other apps. generatePdf always writes one
 * fixed file under Constants.appDirectory, and sharePdf and shareViaApp call it first and then
 * share that same path, so a share carries the PDF just built. Progress goes back through the
 * caller's Handler: what 3 for each card during PDF building and what 5 for each exported card,
 * with arg1 the count done and arg2 the total.
 */
package com.rallarex.idverification.hz.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Idcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IdCardExporter {

    /**
     * Static DOM shared by every writeXml call across all instances; each call replaces it, so
     * after a call it holds the last document built.
     */
    public static Document doc;
    private Context context;

    public IdCardExporter(Context context) {
        this.context = context;
    }

    /**
     * Builds one IDCardInfo root with a single Field child whose eight attributes come from the
     * map keys peopleName, peopleSex, national, birth, address, peopleNumber, issuing_organization
     * and LimitsTime, with that exact casing, so a caller using another key gets null from get.
     * The result is written as indented UTF-8 XML with a declaration to recogResultFile. If any
     * step throws, the stack trace is printed and false is returned, otherwise true.
     */
    public static boolean writeXml(String recogResultFile, HashMap<String, String> idCardNumMap) {
        try {
            // 初始化写xml
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("IDCardInfo");
            Element field = doc.createElement("Field");

            String peopleName = idCardNumMap.get("peopleName");// 姓名
            String peopleSex = idCardNumMap.get("peopleSex");// 性别
            String national = idCardNumMap.get("national");// 民族
            String birth = idCardNumMap.get("birth");// 出生年月日
            String address = idCardNumMap.get("address");// 地址
            String peopleNumber = idCardNumMap.get("peopleNumber");// 身份证
            String issuingOrganization = idCardNumMap.get("issuing_organization");// 签发机关
            String limitsTime = idCardNumMap.get("LimitsTime");// 有效期限

            field.setAttribute("Name", peopleName);
            field.setAttribute("Sex", peopleSex);
            field.setAttribute("National", national);
            field.setAttribute("Birth", birth);
            field.setAttribute("Address", address);
            field.setAttribute("PeopleNumber", peopleNumber);
            field.setAttribute("IssuingAuthority", issuingOrganization);
            field.setAttribute("LimitsTime", limitsTime);

            root.appendChild(field);
            doc.appendChild(root);
            // do writer job
            File file = new File(recogResultFile);
            FileOutputStream fos = new FileOutputStream(file);
            // A plain Transformer copies the DOM as it is; the three properties set the encoding,
            // the line breaks and the XML header line.
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");// 设置自动换行
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");// 生成xml头部信息
            StreamResult result = new StreamResult(fos);
            DOMSource dom = new DOMSource(doc);
            tf.transform(dom, result);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 过滤所选身份证
     */
    public List<Idcard> filterSelected(List<Idcard> allInfo) {
        // Keeps the cards whose selected flag is set, in their original order, in a new list; an
        // empty input gives an empty list and the input list is left as it was.
        List<Idcard> resultList = new ArrayList<>();
        for (int i = 0; i < allInfo.size(); i++) {
            if (allInfo.get(i).selected) {
                resultList.add(allInfo.get(i));
            }
        }
        return resultList;
    }


    /**
     * 分享PDF
     */
    public void sharePdf(List<Idcard> idcards, int ratio, Handler handler) {
        // The PDF is built on the calling thread before the intent is made, so the file below has
        // just been written when it is shared, and the handler receives what 3 progress messages
        // during this call.
        generatePdf(idcards, ratio, handler);
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(Constants.appDirectory + "IdcardVerification1.pdf");
        intent.setType("application/octet-stream");
        Uri uri;
        // From API level 24 a file URI passed to another app throws FileUriExposedException, so a
        // content URI from FileProvider with authority package name plus '.fileprovider' is used;
        // that authority must match the provider declared for the app, or getUriForFile throws
        // IllegalArgumentException. Lower levels share the plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick the receiving app; the intent carries only the stream,
        // typed as generic binary data.
        context.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    /**
     * 导出选中的身份证记录
     *
     * @param selectedIdCards 所选身份证
     */
    public synchronized void exportRecords(List<Idcard> selectedIdCards, Handler handler, int total, int[] selections) {
        // selections holds three flags compared with 1: index 0 copies images, index 1 writes XML,
        // index 2 writes the spreadsheet; total is used only in the progress messages. The method
        // is synchronized, so two exports on the same exporter do not interleave their folder and
        // file writes. Folders are named by list position, so a later export writes into the same
        // folders 0, 1, and so on.
        File pictureDir = null;
        // Column titles are read from string resources looked up by name through ResourceHelper,
        // in the same order as the eight values added to each row further down.
        String[] title = {context.getString(ResourceHelper.getInstance(context).getStringResId("peopleName")),
                context.getString(ResourceHelper.getInstance(context).getStringResId("peopleSex")),
                context.getString(ResourceHelper.getInstance(context).getStringResId("national")),
                context.getString(ResourceHelper.getInstance(context).getStringResId("birth")),
                context.getString(ResourceHelper.getInstance(context).getStringResId("address")),
                context.getString(ResourceHelper.getInstance(context).getStringResId("peopleNumber")),
                context.getString(ResourceHelper.getInstance(context).getStringResId("issuing_organization")),
                context.getString(ResourceHelper.getInstance(context).getStringResId("expiration_date"))};
        // One spreadsheet path per export, named from the AppUtils current date string; every
        // card's row goes into this single file.
        String excelPath = Constants.externalStorageDir + "/DCIM/Camera/" + "Excel_" + AppUtils.getInstance(context).getCurrentDate() + ".xls";
        // The spreadsheet folder, styles and column titles are set up once, before the loop, and
        // only when that export is chosen.
        if (selections[2] == 1) {
            pictureDir = new File(Constants.externalStorageDir + "/DCIM/Camera/");
            if (!pictureDir.exists()) pictureDir.mkdirs();
            ExcelWriter.initStyles();
            ExcelWriter.exportIdentityRecord(excelPath, title);
        }
        for (int i = 0; i < selectedIdCards.size(); i++) {
            // Each card gets its own folder named by its index in the list, for example the third
            // card goes to DCIM/Camera/2/; the folder is made even when neither images nor XML are
            // chosen.
            String path = Constants.externalStorageDir + "/DCIM/Camera/" + i + "/";

            if (path != null) {
                pictureDir = new File(path);

                // mkdir returns false when the folder already exists or a parent is missing;
                // mkdirs then covers the missing-parent case.
                if (!pictureDir.mkdir()) {
                    pictureDir.mkdirs();
                }
            }
            if (selections[0] == 1) {
                // Only a non-empty stored path is copied. The kept name runs from the last '/' up
                // to the last '.', so it keeps its leading slash and drops the extension:
                // '/x/y/front.png' gives '/front'. The copy always gets a .jpg suffix whatever the
                // source format.
                if ((null != selectedIdCards.get(i).getOriginalHeadFace()) && (!selectedIdCards.get(i).getOriginalHeadFace().equals(""))) {
                    String fileName = selectedIdCards.get(i).getOriginalHeadFace().substring(selectedIdCards.get(i).getOriginalHeadFace().lastIndexOf('/'), selectedIdCards.get(i).getOriginalHeadFace().lastIndexOf('.'));
                    try {
                        String fileName_add = path + fileName + ".jpg";
                        InputStream inStream = new FileInputStream(selectedIdCards.get(i).getOriginalHeadFace());
                        FileOutputStream fs = new FileOutputStream(fileName_add);
                        // Bytes are copied in 1024-byte chunks until read signals the end of the
                        // stream.
                        byte[] buffer = new byte[1024];
                        int byteread = 0;
                        while ((byteread = inStream.read(buffer)) > 0) {
                            fs.write(buffer, 0, byteread);
                        }
                        fs.flush();
                        fs.close();
                        inStream.close();
                        // The media scanner is pointed at the copied file, so the gallery picks up
                        // the new image.
                        if (path != null && pictureDir != null) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(new File(fileName_add));
                            intent.setData(uri);
                            context.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        // A failed copy is reported and skipped; the other images, the XML and
                        // this card's progress message still go ahead.
                        System.out.println("拷贝人像面图片出错!");
                    }
                }
                // Same copy and media scan for the back-side image, into the same card folder.
                if ((null != selectedIdCards.get(i).getOriginalNationalFace()) && (!selectedIdCards.get(i).getOriginalNationalFace().equals(""))) {
                    String fileName = selectedIdCards.get(i).getOriginalNationalFace().substring(selectedIdCards.get(i).getOriginalNationalFace().lastIndexOf('/'), selectedIdCards.get(i).getOriginalNationalFace().lastIndexOf('.'));
                    try {
                        String fileName_add = path + fileName + ".jpg";
                        InputStream inStream = new FileInputStream(selectedIdCards.get(i).getOriginalNationalFace());
                        FileOutputStream fs = new FileOutputStream(fileName_add);
                        byte[] buffer = new byte[1024];
                        int byteread = 0;
                        while ((byteread = inStream.read(buffer)) > 0) {
                            fs.write(buffer, 0, byteread);
                        }
                        fs.flush();
                        fs.close();
                        inStream.close();
                        if (path != null && pictureDir != null) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(new File(fileName_add));
                            intent.setData(uri);
                            context.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        System.out.println("拷贝国徽面图片出错!");
                    }
                }
                // Third stored image, copied the same way; a failure here prints a stack trace
                // instead of a message.
                if ((null != selectedIdCards.get(i).getOriginalHeader()) && (!selectedIdCards.get(i).getOriginalHeader().equals(""))) {
                    String fileName_add;
                    String fileName = selectedIdCards.get(i).getOriginalHeader().substring(selectedIdCards.get(i).getOriginalHeader().lastIndexOf('/'), selectedIdCards.get(i).getOriginalHeader().lastIndexOf('.'));
                    try {
                        fileName_add = path + fileName + ".jpg";
                        InputStream inStream = new FileInputStream(selectedIdCards.get(i).getOriginalHeader());
                        FileOutputStream fs = new FileOutputStream(fileName_add);
                        byte[] buffer = new byte[1024];
                        int byteread = 0;
                        while ((byteread = inStream.read(buffer)) > 0) {
                            fs.write(buffer, 0, byteread);
                        }
                        fs.flush();
                        fs.close();
                        inStream.close();
                        if (path != null && pictureDir != null) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(new File(fileName_add));
                            intent.setData(uri);
                            context.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (selections[1] == 1) {
                // Null fields become a single space, so every XML attribute gets a value.
                HashMap<String, String> idCardNumMap = new HashMap<>();
                idCardNumMap.put("peopleName", selectedIdCards.get(i).getPersonName() == null ? " " : selectedIdCards.get(i).getPersonName());// 姓名
                idCardNumMap.put("peopleSex", selectedIdCards.get(i).getPersonSex() == null ? " " : selectedIdCards.get(i).getPersonSex());// 性别
                idCardNumMap.put("national", selectedIdCards.get(i).getPersonEthnicity() == null ? " " : selectedIdCards.get(i).getPersonEthnicity());// 民族
                idCardNumMap.put("birth", selectedIdCards.get(i).getPersonBirth() == null ? " " : selectedIdCards.get(i).getPersonBirth());// 出生年月日
                idCardNumMap.put("address", selectedIdCards.get(i).getPersonAddress() == null ? " " : selectedIdCards.get(i).getPersonAddress());// 地址
                idCardNumMap.put("peopleNumber", selectedIdCards.get(i).getPersonNumber() == null ? " " : selectedIdCards.get(i).getPersonNumber());// 身份证
                idCardNumMap.put("issuing_organization", selectedIdCards.get(i).getIssuingAuthority() == null ? " " : selectedIdCards.get(i).getIssuingAuthority());// 签发机关
                idCardNumMap.put("LimitsTime", selectedIdCards.get(i).getLimitsTime() == null ? " " : selectedIdCards.get(i).getLimitsTime());//有效期

                // The XML name uses the current date string; a file of that name already in the
                // card folder is deleted first. The boolean result of writeXml is not checked, so
                // a failed write shows only as a printed stack trace.
                String recogResultFile = path + "recogResult_" + AppUtils.getInstance(context).getCurrentDate() + ".xml";
                File xmlFile = new File(recogResultFile);
                if (xmlFile.exists()) xmlFile.delete();
                writeXml(recogResultFile, idCardNumMap);
            }
            if (selections[2] == 1) {
                // The spreadsheet holds every card, not just card i: this inner loop builds one
                // row per card in list order, passing null fields through as they are, and all
                // rows are written during the first pass.
                List<List<String>> dataset = new ArrayList<>();
                for (int j = 0; j < selectedIdCards.size(); j++) {
                    ArrayList<String> data = new ArrayList<>();
                    data.add(selectedIdCards.get(j).getPersonName());
                    data.add(selectedIdCards.get(j).getPersonSex());
                    data.add(selectedIdCards.get(j).getPersonEthnicity());
                    data.add(selectedIdCards.get(j).getPersonBirth());
                    data.add(selectedIdCards.get(j).getPersonAddress());
                    data.add(selectedIdCards.get(j).getPersonNumber());
                    data.add(selectedIdCards.get(j).getIssuingAuthority());
                    data.add(selectedIdCards.get(j).getLimitsTime());
                    dataset.add(j, data);
                }
                ExcelWriter.exportRecordLists(dataset, excelPath, context);
                // Clearing the flag makes later passes skip the spreadsheet, so it is written once
                // per export; this changes the caller's array, and a reused selections array has
                // index 2 at 0 afterwards.
                selections[2] = 0;
            }
            // One what 5 message per card after all its outputs; for 3 cards arg1 runs 1, 2, 3
            // with arg2 equal to total. handler must be non-null here, unlike in generatePdf.
            Message message = new Message();
            message.arg1 = i + 1;
            message.arg2 = total;
            message.what = 5;
            handler.sendMessage(message);
        }
    }


    /**
     * 通过应用分享
     */
    public void shareViaApp(List<Idcard> idcards, boolean isQQ, int ratio, Handler handler) {
        // Rebuilds the PDF first, as sharePdf does, then sends it to one of two fixed activities:
        // comp2 when isQQ is true, comp otherwise.
        generatePdf(idcards, ratio, handler);

        // Any exception while building or starting the intent is printed, and the share is
        // dropped.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            ComponentName comp2 = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            if (isQQ) {
                intent.setComponent(comp2);
            } else {
                intent.setComponent(comp);
            }

            File file = new File(Constants.appDirectory + "IdcardVerification1.pdf");
            // Same URI rule as in sharePdf: a FileProvider content URI from API level 24, a file
            // URI below it.
            intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file) : Uri.fromFile(file));

            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one PDF to Constants.appDirectory plus 'IdcardVerification1.pdf', replacing any
     * earlier file, with up to three images per card: the front, the back and the image from
     * getOriginalHeader, each skipped when its path is null or empty. ratio 0 sizes the two sides
     * as fractions of an A4 page; any other ratio scales each image to a fixed size and keeps its
     * aspect. File and iText errors are printed and the method returns normally; handler may be
     * null.
     */
    public void generatePdf(List<Idcard> idcards, int ratio, Handler handler) {
        // iText's Document is written out in full because the name clashes with the DOM Document
        // imported for the XML.
        com.lowagie.text.Document document = new com.lowagie.text.Document();
        try {
            File dir = new File(Constants.appDirectory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(Constants.appDirectory + "IdcardVerification1.pdf");
            // The earlier PDF is removed so that a run never builds on top of it.
            if (file.exists()) file.delete();
            // The writer must be attached before open(); pages are written to the stream as they
            // are finished.
            PdfWriter.getInstance(document, new FileOutputStream(Constants.appDirectory + "IdcardVerification1.pdf"));
            document.open();
            for (int k = 0; k < idcards.size(); k++) {
                if ((null != idcards.get(k).getOriginalHeadFace()) && (!idcards.get(k).getOriginalHeadFace().equals(""))) {
                    Image image = Image.getInstance(idcards.get(k).getOriginalHeadFace());
                    float imageHeight = image.height();
                    float imageWidth = image.width();

                    // Images at least as wide as they are tall, squares included, use the
                    // landscape layout; taller images use the portrait one.
                    if (imageWidth >= imageHeight) {

                        // With ratio 0 the size is a fixed fraction of A4 (595 x 842 points):
                        // 0.4076 x 595 = 242 wide and 0.1818 x 842 = 153 high. x = 0.5924 x 595 x
                        // 0.5 = 176 centres it, since 0.5924 = 1 - 0.4076. y is the free height
                        // 688.9 times 0.7 = 482 when a back image follows, which puts the front in
                        // the upper part, or times 0.5 = 344 to centre it alone.
                        if (ratio == 0) {
                            image.scaleAbsoluteWidth((int) (0.4076 * PageSize.A4.width()));
                            image.scaleAbsoluteHeight((int) (0.1818 * PageSize.A4.height()));

                            if (idcards.get(k).getOriginalNationalFace() != null && !idcards.get(k).getOriginalNationalFace().equals(""))
                                image.setAbsolutePosition((int) ((PageSize.A4.width() * 0.5924) * 0.5), (int) ((PageSize.A4.height() * 0.8182) * 0.7));
                            else
                                image.setAbsolutePosition((int) ((PageSize.A4.width() * 0.5924) * 0.5), (int) ((PageSize.A4.height() * 0.8182) * 0.5));
                        } else {
                            // Other ratios fit the width to 500 points and keep the aspect: a 1000
                            // x 630 image becomes 500 x 315, placed at x = (595 - 500) / 2 = 47
                            // and y = (842 - 315) / 2 = 263.
                            image.scaleAbsoluteWidth(500);
                            image.scaleAbsoluteHeight(imageHeight * 500 / imageWidth);
                            image.setAbsolutePosition((int) ((PageSize.A4.width() - 500) * 0.5), (int) ((PageSize.A4.height() - imageHeight * 500 / imageWidth) * 0.5));
                        }
                        // The front closes its page only when ratio is 1 or there is no back
                        // image; otherwise the back image below goes onto the same page and ends
                        // it.
                        if (ratio == 1 || idcards.get(k).getOriginalNationalFace() == null || idcards.get(k).getOriginalNationalFace().equals("")) {
                            document.add(image);
                            document.newPage();
                        } else
                            document.add(image);
                    } else {
                        // Portrait images with ratio 0 get the card size turned on its side, 153
                        // wide by 242 high, centred across at x = (595 - 153.07) / 2 = 220, with y
                        // = (842 - 242.5) x 0.7 = 419 when a back image follows, else the 0.5
                        // factor.
                        if (ratio == 0) {
                            image.scaleAbsoluteWidth((int) (0.1818 * PageSize.A4.height()));
                            image.scaleAbsoluteHeight((int) (0.4076 * PageSize.A4.width()));
                            if (idcards.get(k).getOriginalNationalFace() != null && !idcards.get(k).getOriginalNationalFace().equals(""))
                                image.setAbsolutePosition((int) ((PageSize.A4.width() - 0.1818 * PageSize.A4.height()) * 0.5), (int) ((PageSize.A4.height() - 0.4076 * PageSize.A4.width()) * 0.7));
                            else
                                image.setAbsolutePosition((int) ((PageSize.A4.width() - 0.1818 * PageSize.A4.height()) * 0.5), (int) ((PageSize.A4.height() - 0.4076 * PageSize.A4.width()) * 0.5));
                            // As for landscape: without a back image the front ends its page.
                            document.add(image);
                            if (idcards.get(k).getOriginalNationalFace() == null || idcards.get(k).getOriginalNationalFace().equals(""))
                                document.newPage();
                        } else {
                            // Other ratios fit the height to 700 points and keep the aspect: a 630
                            // x 1000 image becomes 441 x 700 at x = (595 - 441) / 2 = 77 and y =
                            // (842 - 700) / 2 = 71, on a page of its own.
                            image.scaleAbsoluteWidth(imageWidth * 700 / imageHeight);
                            image.scaleAbsoluteHeight(700);
                            image.setAbsolutePosition((int) ((PageSize.A4.width() - imageWidth * 700 / imageHeight) * 0.5), (int) ((PageSize.A4.height() - 700) * 0.5));
                            document.add(image);
                            document.newPage();
                        }
                    }
                }
                // The back image gets the same sizes as the front, but when a front is present its
                // y factor is 0.3 instead of 0.7, for example 688.9 x 0.3 = 206, which puts it in
                // the lower part of the page the front left open.
                if ((null != idcards.get(k).getOriginalNationalFace()) && (!idcards.get(k).getOriginalNationalFace().equals(""))) {
                    Image image = Image.getInstance(idcards.get(k).getOriginalNationalFace());
                    float imageHeight = image.height();
                    float imageWidth = image.width();

                    if (imageWidth >= imageHeight) {
                        if (ratio == 0) {
                            image.scaleAbsoluteWidth((int) (0.4076 * PageSize.A4.width()));
                            image.scaleAbsoluteHeight((int) (0.1818 * PageSize.A4.height()));
                            if (idcards.get(k).getOriginalHeadFace() != null && !idcards.get(k).getOriginalHeadFace().equals(""))
                                image.setAbsolutePosition((int) ((PageSize.A4.width() * 0.5924) * 0.5), (int) ((PageSize.A4.height() * 0.8182) * 0.3));
                            else
                                image.setAbsolutePosition((int) ((PageSize.A4.width() * 0.5924) * 0.5), (int) ((PageSize.A4.height() * 0.8182) * 0.5));
                        } else {
                            image.scaleAbsoluteWidth(500);
                            image.scaleAbsoluteHeight(imageHeight * 500 / imageWidth);
                            image.setAbsolutePosition((int) ((PageSize.A4.width() - 500) * 0.5), (int) ((PageSize.A4.height() - imageHeight * 500 / imageWidth) * 0.5));
                        }
                    } else {
                        if (ratio == 0) {
                            image.scaleAbsoluteWidth((int) (0.1818 * PageSize.A4.height()));
                            image.scaleAbsoluteHeight((int) (0.4076 * PageSize.A4.width()));
                            if (idcards.get(k).getOriginalHeadFace() != null && !idcards.get(k).getOriginalHeadFace().equals(""))
                                image.setAbsolutePosition((int) ((PageSize.A4.width() - 0.1818 * PageSize.A4.height()) * 0.5), (int) ((PageSize.A4.height() - 0.4076 * PageSize.A4.width()) * 0.3));
                            else
                                image.setAbsolutePosition((int) ((PageSize.A4.width() - 0.1818 * PageSize.A4.height()) * 0.5), (int) ((PageSize.A4.height() - 0.4076 * PageSize.A4.width()) * 0.5));
                        } else {
                            image.scaleAbsoluteWidth(imageWidth * 700 / imageHeight);
                            image.scaleAbsoluteHeight(700);
                            image.setAbsolutePosition((int) ((PageSize.A4.width() - imageWidth * 700 / imageHeight) * 0.5), (int) ((PageSize.A4.height() - 700) * 0.5));
                        }
                    }
                    // The back image always ends its page, which also closes a page shared with
                    // the front.
                    document.add(image);
                    document.newPage();
                }
                // The third image always gets a page of its own: width 400 when landscape (1000 x
                // 630 becomes 400 x 252 at x = 97, y = 295), or height 500 when portrait.
                if ((null != idcards.get(k).getOriginalHeader()) && (!idcards.get(k).getOriginalHeader().equals(""))) {
                    Image image = Image.getInstance(idcards.get(k).getOriginalHeader());
                    float imageHeight = image.height();
                    float imageWidth = image.width();

                    if (imageWidth >= imageHeight) {

                        image.scaleAbsoluteWidth(400);
                        image.scaleAbsoluteHeight(imageHeight * 400 / imageWidth);
                        image.setAbsolutePosition((int) ((PageSize.A4.width() - 400) * 0.5), (int) ((PageSize.A4.height() - imageHeight * 400 / imageWidth) * 0.5));

                    } else {
                        image.scaleAbsoluteWidth(imageWidth * 500 / imageHeight);
                        image.scaleAbsoluteHeight(500);
                        image.setAbsolutePosition((int) ((PageSize.A4.width() - imageWidth * 500 / imageHeight) * 0.5), (int) ((PageSize.A4.height() - 500) * 0.5));
                    }
                    document.add(image);
                    document.newPage();
                }

                // One what 3 message per card once its pages are added, for example arg1 = 2 and
                // arg2 = 5 after the second of five cards.
                if (handler != null) {
                    Message message = new Message();
                    message.what = 3;
                    message.arg1 = k + 1;
                    message.arg2 = idcards.size();
                    handler.sendMessage(message);
                }
            }
            // close() writes the end of the PDF and must follow the last page.
            document.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // A non-empty 'waterMark' preference sends the finished PDF through PdfWatermark into
            // IdcardVerification.pdf, deletes the unmarked file and renames the marked one to
            // IdcardVerification1.pdf. sharePdf and shareViaApp therefore find the result under
            // the same name either way. This step runs in its own try, so it runs even when
            // building the PDF failed.
            if (!PreferenceStore.getString(context, "waterMark", "").equals("")) {
                PdfWatermark.getInstance(context).addWatermark(Constants.appDirectory + "IdcardVerification1.pdf", Constants.appDirectory + "IdcardVerification.pdf", PreferenceStore.getString(context, "waterMark", ""));
                File pdfFile = new File(Constants.appDirectory + "IdcardVerification1.pdf");
                if (pdfFile.exists()) pdfFile.delete();
                File file = new File(Constants.appDirectory + "IdcardVerification.pdf");
                file.renameTo(pdfFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
