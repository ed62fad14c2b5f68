/*
 * Collects four streams of string samples, writes them under a bracketed header into a timestamped
 * text file, zips it and passes the zip to Api.doUploadStaticWork. Producers append to data1 to
 * data4. saveData cuts up to uploadCount samples from the front of each list, removes them, joins
 * them into one comma-separated line and hands that to saveToFile. saveToFile completes the
 * header's size field, and generateZipFile writes the text into getRootPath, zips it under the
 * same timestamp and deletes the text. Zips the server does not accept stay in that folder for
 * DataFileFound to retry.
 */
package com.norvorix.ecg.api;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.device.DeviceUtil;
import com.norvorix.ecg.model.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

//上传到服务器对象
public class DataSave {
    private static final String SessionId = "";
    private static final String appId = "a-ecg";
    private static final String appVersion = "V3.0";
    private static final String xyVersion = "P2.0";

    /**
     * Samples cut from each list per file; the header states uploadCount*4 = 30000.
     */
    public static final int uploadCount = 7500 ;
    //原始数据
    public List<String> data1 = Collections.synchronizedList(new ArrayList<String>());
    public List<String> data2 = Collections.synchronizedList(new ArrayList<String>());
    public List<String> data3 = Collections.synchronizedList(new ArrayList<String>());
    public List<String> data4 = Collections.synchronizedList(new ArrayList<String>());
    //临时文件存放
    public List<File> tempFileList = Collections.synchronizedList(new ArrayList<File>());
    public final static String TempFolderName = "ai_ecg"; //文件存放临时目录
    Context ctx;

    public DataSave(Context c) {
        ctx = c;

    }

    public void saveData()
    {
        StringBuilder sb=new StringBuilder();
        String _data="";
        List<String > result=null;
        // Holding the list's own lock means no add can land between joining the window and
        // removing it.
        synchronized (data1)
        {
            try
            {
               // subList(0, 7500) throws IndexOutOfBoundsException when fewer samples are present,
               // and the catch then takes all of them; 5000 queued gives a 5000-sample window.
               // Clearing the sublist removes exactly those from the front, so later samples wait
               // for the next file.
               result=data1.subList(0,uploadCount );

            }
            catch (Exception e)
            {
                result=data1.subList(0,data1.size() );
            }

             _data = TextUtils.join(",", result);
            sb.append(_data);
            result.clear();
        }
        synchronized (data2)
        {

                try
                {
                    result=data2.subList(0,uploadCount );
                }
                catch (Exception e)
                {
                    result=data2.subList(0,data2.size() );
                }

                // The separator is added even for an empty list, so four empty lists still yield
                // ",,," with each list's position kept.
                sb.append(",");
                    _data = TextUtils.join(",", result);
                sb.append(_data);
                result.clear();

        }
        synchronized (data3)
        {
            try
            {
                result=data3.subList(0,uploadCount );
            }
            catch (Exception e)
            {
                result=data3.subList(0,data3.size() );
            }
                sb.append(",");
                 _data = TextUtils.join(",", result);
                sb.append(_data);
                 result.clear();
        }
        synchronized (data4)
        {

                try
                {
                    result=data4.subList(0,uploadCount );
                }
                catch (Exception e)
                {
                    result=data4.subList(0,data4.size());
                }
                sb.append(",");
                _data = TextUtils.join(",", result);
                sb.append(_data);
                result.clear();

        }

        // Runs outside all four locks, so producers keep appending while the file is written and
        // zipped.
        saveToFile(sb.toString());

    }

    public  void  saveToFile(String allData)
    {
        System.out.println("allData"+allData+"+============");
        String fileHeaders=generateFileHeaders();
        String all=fileHeaders+"\r\n"+allData;
        // The stated size is that of the text once the number stands in the placeholder's place.
        int rest=all.getBytes().length-"--filesize--".length();
        // Worked example: with rest = 998, the digits of 998 add 3 to give 1001, whose 4 digits
        // give size 1002, and the text holding "1002" is indeed 998 + 4 bytes long. Byte counts
        // use the platform default charset.
        int size=rest+String.valueOf(rest+String.valueOf(rest).length()).length();
        String resultAllString=all.replace("--filesize--",String.valueOf(size));

        String  zipFileName=generateZipFile(ctx ,resultAllString);

        File f=new File(zipFileName);
        // generateZipFile returns "" on failure, and new File("") has length 0, so no upload
        // starts; an empty zip is skipped the same way.
        if(f.length()>0)
        {
            Api.doUploadStaticWork(f,"开始上传心电数据...", "心电文件上传成功","心电文件上传失败，等待下一次上传");
        }

    }

    public String generateFileHeaders()

    {
        String title = "";
        Date date =new Date();
        long startTimeStamp=date.getTime();
        String timestamp = String.valueOf(startTimeStamp);
        String userId="";
        if(!TextUtils.isEmpty(User.userId))
        {
            userId=User.userId;
        }
        int   num= DevManager.TDNUM;
       // A TDNUM of 1 is written as 2 in the header; any other value is written unchanged.
       if(num==1)
       {
           num=2;
       }
        int DiuLevel= DeviceUtil.getDiuLevel();
        title = title + "[" + appId + "|" + appVersion + "|" + xyVersion + "]";
        title = title +  "[" + userId + "]";
        title = title + "[" + "1|holter|250|" + num + "]";
        // saveToFile replaces the placeholder; the timestamp is when the header is built, in
        // milliseconds.
        title = title + "[--filesize--|" + timestamp + "|"+uploadCount*4+"]";
        title = title + "[|][0|0][]";
        title = title + "[" + DiuLevel + "][][]";

        return  title;
    }

    /**
     * Shared with DataFileFound, whose scan reads this same folder.
     */
    public static String getRootPath(Context ctx) {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        return dir + "/" +  TempFolderName;
    }


    public String generateZipFile(Context context,String sBody) {

        String  finalZipFileName="";
        try {
            File root = new File(getRootPath(context));
            boolean flag = false;
            if (!root.exists()) {
                flag = root.mkdirs();
            }

            // One stamp names both the .txt and the .zip, and DataFileFound parses it back to
            // judge age. Two calls within the same second reuse the name, so any existing zip of
            // that name is deleted first.
            String  _currentDatetime=getCurrentDate();
            String _name = _currentDatetime + ".txt";
            File txtFile = new File(root, _name);
            FileWriter writer = new FileWriter(txtFile, false);
            writer.append(sBody);
            writer.flush();
            writer.close();

             finalZipFileName = _currentDatetime + ".zip";
            File f=new File(root,finalZipFileName);
            if(f.exists())
            {
                f.delete();
            }
            // If zipping fails, the catch below returns "" so no upload is attempted.
            zipFile(root.getCanonicalPath() + "/" + _name,  root.getCanonicalPath() + "/" + finalZipFileName);
            finalZipFileName=root.getCanonicalPath() + "/" + finalZipFileName;
            if(txtFile.exists())
            {
                txtFile.delete();
            }

        } catch (IOException e) {
             e.printStackTrace();
             finalZipFileName="";
        }

        return finalZipFileName;
    }



    public  void clearData() {
        data1.clear();
        data2.clear();
        data3.clear();
        data4.clear();
    }
    /**
     * Also forgets the temporary file list, which clearData leaves untouched.
     */
    public  void clearAllData()
    {
        tempFileList.clear();
        clearData();
    }
    private String getCurrentDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        Date _time = new Date();
        return df.format(_time);
    }

    public void zipFile(String filePath, String _zipFile) throws IOException {
        try {
            FileOutputStream dest = new FileOutputStream(_zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte[] data = new byte[2048];
            FileInputStream fi = new FileInputStream(filePath);
            BufferedInputStream origin = new BufferedInputStream(fi, 2048);
            // The entry takes only the last path segment, so the archive holds the text file under
            // its bare name.
            ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
            out.putNextEntry(entry);
            int count;
            while ((count = origin.read(data, 0, 2048)) != -1) {
                out.write(data, 0, count);
            }
            origin.close();
            out.close();
        } catch (Exception e) {
             e.printStackTrace();
             // No broken zip is left for upload, and the caller keeps the text file.
             new File(_zipFile).delete();
             throw new IOException(e);
        }
    }

}
