/*
 * Keeps a working copy of the installed APK under an "apk" folder in app storage, for hot updates.
 * getPath redirects the package code path into that folder. The other methods copy the APK there,
 * extract its assets/bin/Data entries into a folder beside it, zip that folder back into the APK
 * path, add single files, or delete leftovers. getAppPath hands out the redirected path only after
 * setNewApkStartState(true) has set the shared static flag. Until then it returns the caller's
 * default path.
 */
package lyn.com.sdklib.hotUpdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Update {
    private static boolean newFolderIsStart=false;//新集合是否已经启用
    private static final int BUFFER_SIZE = 2048;// 设置缓冲区的大小
    /**
     * Subfolder name used under both the internal files dir and the external files dir.
     */
    private static final String APK_DIR = "apk";
    /**
     * 设置新的资源目录是否已启用
     */
    public static void setNewApkStartState(boolean isStart){
        newFolderIsStart=isStart;
    }
    //返回新的资源文件地址，新目录未启用时返回默认地址
    public static String getAppPath(Context context,String defaultPath){
        String path;
        //如果有内置存储卡
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()){
            path=context.getFilesDir()+"/"+APK_DIR;
            File f=new File(path);
            // On internal storage the folder must already exist and the flag must be set.
            // Otherwise the caller's path is returned unchanged.
            if(!f.exists()||!newFolderIsStart){
                path=defaultPath;
            }else {
                path=defaultPath.replace("/data/app",f.getAbsolutePath());
            }
        }else {
            File f=context.getExternalFilesDir(APK_DIR);//额外存储卡
            // getExternalFilesDir returns null when the external dir is unavailable, so null falls
            // back to the default path.
            if(f==null || !newFolderIsStart){//判断目录是否存在及新目录是否已启用
                path=defaultPath;
            }else {
                // For example, "/data/app/pkg-1/base.apk" becomes "<apk dir>/pkg-1/base.apk".
                path=defaultPath.replace("/data/app",f.getAbsolutePath());
            }
        }
        return path;
    }

    //复制apk文件
    public static void copyApk(Context context){
        String strPath = getPath(context);
        File file = new File(strPath);
        //这里不应反复复制如果apk文件存在代表不更新或者已经更新了
        if(!file.exists()){
            file.getParentFile().mkdirs();
            fileCopy(context,file);
        }
    }

    /**
     * Resolves the target APK path by swapping "/data/app" in the package code path for the apk
     * folder. It creates the folder if it is missing.
     */
    private static String getPath(Context context){
        File f;
        //如果有内置存储卡
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()){
            String path=context.getFilesDir()+"/"+APK_DIR;
            f=new File(path);
            // The fallback path is built by hand. mkdir creates only the last level, so the parent
            // directories must already exist.
            if(!f.exists()){
                StringBuilder sb=new StringBuilder();
                sb.append(Environment.getDataDirectory().getAbsolutePath())
                        .append("/data/")
                        .append(context.getPackageName())
                        .append("/files/")
                        .append(APK_DIR);
                f=new File(sb.toString());
                f.mkdir();
            }
        }else {
            f=context.getExternalFilesDir(APK_DIR);//额外存储卡
            if(f==null){
                StringBuilder sb=new StringBuilder();
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .append("/Android/data/")
                        .append(context.getPackageName())
                        .append("/files/")
                        .append(APK_DIR);
                f=new File(sb.toString());
                f.mkdir();
            }
        }
        String path = context.getPackageCodePath();
        // With code path "/data/app/pkg-1/base.apk" and folder "/x/files/apk", the result is
        // "/x/files/apk/pkg-1/base.apk".
        return path.replace("/data/app", f.getAbsolutePath());
    }
    /**
     * Streams the installed APK into file with a single channel transfer. On an error the partial
     * copy is deleted, so a later copyApk copies again.
     */
    private static void fileCopy(Context context,File file){
        FileInputStream is = null;
        FileOutputStream os = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            is = new FileInputStream(new File(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0).sourceDir));
            // FileOutputStream creates or truncates the target.
            os = new FileOutputStream(file);
            in = is.getChannel();
            out = os.getChannel();
            in.transferTo(0, in.size(), out);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }finally {
            try {
                if(is!=null){
                    is.close();
                }
                if(in!=null){
                    in.close();
                }
                if(os!=null){
                    os.close();
                }
                if(out!=null){
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same channel copy as above, but between two given paths.
     */
    private static void fileCopy(String src,String tar){
        FileInputStream is = null;
        FileOutputStream os = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            is = new FileInputStream(new File(src));
            os = new FileOutputStream(tar);
            in = is.getChannel();
            out = os.getChannel();
            in.transferTo(0, in.size(), out);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(is!=null){
                    is.close();
                }
                if(in!=null){
                    in.close();
                }
                if(os!=null){
                    os.close();
                }
                if(out!=null){
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //将程序里所有程序集进行解压
    public static void unPackApk(Context context,CallBack callBack){
        // The extraction folder is the target APK path without ".apk", for example
        // ".../pkg-1/base".
        String strPath=getPath(context);
		strPath=strPath.replace(".apk","");
        File f=new File(strPath);
        // An existing folder counts as already unpacked, so nothing is extracted and no callback
        // fires.
        if(f.exists()&&f.isDirectory()){
            return;
        }


        ZipFile zipFile = null;
        try {
            String path = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0).sourceDir;
            zipFile = new ZipFile(new File(path));
            ZipEntry zipEntry;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                zipEntry = entries.nextElement();
                // Only entries under assets/bin/Data/ are extracted, and each keeps its full entry
                // name below the folder.
                if (zipEntry.getName().startsWith("assets/bin/Data/")) {
                    InputStream is = zipFile.getInputStream(zipEntry);
                    File f1 = new File(strPath + File.separator + zipEntry.getName());
                    // Creates the entry's parent directories before writing, because entries can
                    // be nested.
                    f1.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(strPath + File.separator + zipEntry.getName());
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len = 0;
                    while (-1 != (len = is.read(buffer))) {
                        fos.write(buffer, 0, len);
                    }
                    is.close();
                    // doing is reported once per extracted entry, with its name and uncompressed
                    // size.
                    fos.close();callBack.doing(new FileAttribute(zipEntry.getName(),zipEntry.getSize()));
                }
            }

            // finish is reached only if every entry was copied. An exception skips it, and the
            // half-filled folder is deleted so that a later call extracts again.
            callBack.finish();
        } catch (Exception e) {
            e.printStackTrace();
            delFile(f);
        } finally {
            try {
                zipFile.close();
            } catch (Exception e) {
            }
        }

    }

    //打包所有程序集
    public static void packApk(Context context,CallBack callBack){
        // Packs the folder made by unPackApk into the target APK path.
        String strPath = getPath(context);
        strPath=strPath.replace(".apk","");
        File f=new File(getPath(context));
        // An existing APK at the target path means packing already happened, so it returns early.
        if(f.exists()){
            return;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(f));
            File folder= new File(strPath);
            packFiles(folder,(folder.getUsableSpace()-folder.getFreeSpace()),0L,zos,callBack);
            callBack.finish();
        } catch (Exception e) {
            e.printStackTrace();
            f.delete();
        }
        finally{
            if(zos!=null) try {
                zos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Walks folder depth-first and writes each regular file as one zip entry, reporting doing
     * after each file. Subfolders become entries through recursion, not as directory entries.
     */
    private static void packFiles(File folder,long totalSize,long currentSize,ZipOutputStream zos,CallBack callBack) throws IOException {
        File[] files = folder.listFiles();
        for(int i=0;i<files.length;i++){
            if(!files[i].isDirectory()){
                InputStream ips = new FileInputStream(files[i]);
                String strPath=files[i].getPath();
                // The entry name starts at the first "assets" in the file path, so
                // ".../base/assets/bin/Data/a" becomes "assets/bin/Data/a". This matches the
                // layout unPackApk extracted.
                strPath=strPath.substring(strPath.indexOf("assets"));

                ZipEntry ze = new ZipEntry(strPath);

                zos.putNextEntry(ze);

                byte[] buffer = new byte[BUFFER_SIZE];
                int len = 0;
                while (-1 != (len = ips.read(buffer))) {
                    zos.write(buffer, 0, len);
                }
                // currentSize is a local copy, so the recursive calls do not see this increment.
                currentSize+=files[i].length();
                ips.close();
                callBack.doing(new FileAttribute(files[i].getName(),files[i].length()));
            }else{ //如果是文件夹
                packFiles(files[i],totalSize,currentSize,zos,callBack);
            }
        }
    }

    //在线热更新添加文件
    public static void addFile(String srcPath, String tarPath){
      try {
          File f=new File(tarPath);
          if(!f.exists()){
              f.createNewFile();//不存在则创建文件
          }
          fileCopy(srcPath,tarPath);
      }catch (Exception ex){
          ex.printStackTrace();
      }
    }

    //递归删除文件夹
    public static void delFile(File oldPath) {
        if (oldPath.isDirectory()) {//判断是否是文件夹
            File[] files = oldPath.listFiles();//取得文件夹下的所有文件
            for (File file : files) {
                delFile(file);
            }//递归调用删除方法
            oldPath.delete();//删除已清空的文件夹
        } else {//文件的话执行
            oldPath.delete();
        }
    }

    //清除上次遗留的文件
    public static  void clearOldFile(Context context){
        try {
            String strPath=context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
            // The installed APK's copy in the apk folder, as copyApk made it.
            strPath=strPath.replace(context.getPackageCodePath(),getPath(context));
            // Swaps the install suffix to reach the other install slot. For example,
            // "<apk dir>/pkg-1/base.apk" becomes "<apk dir>/pkg-2/base.apk". replace changes every
            // occurrence of the suffix, not just the first.
            if(strPath.indexOf("-1")!=-1){
               strPath=strPath.replace("-1","-2");
            }else{
                strPath=strPath.replace("-2","-1");
            }
            File file=new File(strPath);
            if(file.exists()){
                file.delete();
            }
            // Also clears files under the same path without ".apk", which is the folder naming
            // unPackApk uses.
            strPath=strPath.replace(".apk","");
            file=new File(strPath);
            delFile(file);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
