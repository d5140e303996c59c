/*
 * Persists images as files for an image-editing flow. A source image and a processed image are
 * kept under fixed keys in a cache directory, and a numbered series of processed images is stored
 * as processedIndex plus an index. Three fixed-name JPEG exports under the app's files directory
 * serve the light pen, font and sketch steps. One eagerly created instance serves callers, but
 * most helpers are static and look up the cache directory again on every call.
 * getDisplayProcessedBitmap falls back to the source file when no processed file exists, so a
 * caller stores the source first, then overwrites the processed file, and clear() deletes both.
 * Writes run either synchronously or through AsynSaveImagsTask, which passes the resulting path to
 * an OnSavedListener.
 */
package com.brinerex.jiangtunguanjia.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProEidtImageKeeper {
    /**
     * Built when the class loads. If the external directory cannot be created, getCacheFile falls
     * back to the Application's getDir, so the Application instance must already be set by then.
     */
    static ProEidtImageKeeper _instance = new ProEidtImageKeeper();
    static String srcKey = "proedit_src_img";
    static String processedKey = "proedit_processed_img";
    /**
     * Prefix for the numbered series; index 2 maps to "<cache>/proedit_processed_index2".
     */
    public static String processedIndex = "proedit_processed_index";

    Bitmap oriBitmap;
    Bitmap processBitmap;
    Bitmap disOriBitmap;
    Bitmap disProcessedBitmap;

    public final static String COMPOSE_TYPE = "composeType";
    public final static String SELECT_INDEX = "selectIndex";
    public final static String IMAGE_COUNTS = "imageCounts";

    private File cacheDir;

    public static ProEidtImageKeeper instance() {

        return _instance;
    }

    private ProEidtImageKeeper() {
        cacheDir = getCacheFile();
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
    }

    private static File getCacheFile() {
        // Prefers a hidden ".tmp" folder on external storage. Only when that folder is absent and
        // mkdir fails does it switch to the app-private "tmp" directory from Context.getDir.
        File cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmp/");
        if (!cacheDir.exists()) {
            boolean created = cacheDir.mkdir();
            if (!created) {
                cacheDir = JiangTunGuanJiaApplication.getInstance().getDir("tmp", Context.MODE_PRIVATE);
            }
        }
        return cacheDir;
    }


    /**
     * Calls getCacheFile every time and does not reuse the instance field, so each call makes its
     * own choice between external and private storage.
     */
    public static String cachDir() {
        File path = getCacheFile();
        return path.getAbsolutePath();
    }

    /**
     * Joins the cache directory and the key, so "proedit_src_img" becomes
     * "<cache>/proedit_src_img".
     */
    public static String stGetFilename(String key) {
        String path = cachDir();
        String filename = path + "/" + key;
        return filename;
    }

    /**
     * key is used directly as the file path; callers pass results of stGetFilename. A null or
     * recycled bitmap writes nothing and returns "". PNG is lossless, so the quality argument has
     * no effect here.
     */
    public static String stPutPNG(String key, Bitmap bmp) throws IOException {
        String filename = "";
        if (bmp != null && !bmp.isRecycled()) {
            filename = key;
            FileOutputStream out = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();
            Log.v("Imagekeeper", filename + " has write successfully");

        }
        return filename;

    }

    /**
     * Same contract as stPutJPG but uses JPEG quality 100; AsynSaveImagsTask picks this method
     * when isHead is set.
     */
    public static String stPutJPG100(String key, Bitmap bmp) throws IOException {
        String filename = "";
        if (bmp != null && !bmp.isRecycled()) {
            Log.i("Imagekeeper", key + "stPutJPG ");
            filename = key;
            FileOutputStream out = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.i("Imagekeeper", filename + " has write successfully");

        }
        return filename;

    }

    public static String stPutJPG(String key, Bitmap bmp) throws IOException {
        String filename = "";
        if (bmp != null && !bmp.isRecycled()) {
            Log.i("Imagekeeper", key + "stPutJPG ");
            filename = key;
            FileOutputStream out = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
            Log.i("Imagekeeper", filename + " has write successfully");

        }
        return filename;

    }
    /**
     * Uses the same processedIndex naming as bitmapsToFiles and getFilenameList, so the file for
     * index key lines up with those lists. Returns "" without writing when key is -1 or the bitmap
     * is null or recycled.
     */
    public String setProcessPNG(int key,Bitmap bmp )throws IOException {
        String filename = "";
        if( key == -1 || bmp == null || bmp.isRecycled() ){
            return filename;
        }
        String path = cachDir();
        filename = path + "/" + processedIndex + key;
        FileOutputStream out = new FileOutputStream(filename);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
        Log.v("Imagekeeper", filename + " has write successfully");
        return filename;
    }

    // 批量把bitmap存入文件缓存
    public boolean bitmapsToFiles(List<Bitmap> bitmaps)  {
        boolean b ;
        int i ;
        try {
            for ( i = 0 ; i < bitmaps.size() ; ++i) {
                stPutPNG(stGetFilename(processedIndex + i) ,bitmaps.get(i));
            }
            b = true ;
        } catch (IOException e) {
            e.printStackTrace();
            b = false ;
        }
        return b ;
    }

    //  从文件缓存里获取图片
    public List<Bitmap> filesToBitmaps(int counts , int selectIndex ){
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for ( int i = 0 ; i < counts ; ++i ){
            if ( i == selectIndex ){
                bitmaps.add(getDisplayProcessedBitmap());
            }else {
                bitmaps.add(stGetPng(processedIndex + i ));
            }
        }
        return bitmaps ;
    }
    // 获取文件缓存里的图片文件名列表
    public ArrayList<String> getFilenameList(int counts){
        ArrayList<String> filenameList = new ArrayList<String>();
        for (int i = 0 ; i < counts ; ++i){
            filenameList.add(stGetFilename(processedIndex+i));
        }
        return filenameList ;
    }
    //保存光笔路径
    public String stSetLightPenImg(Context ctx) throws IOException {
        File f = new File(ctx.getFilesDir().getAbsolutePath() + "/penlighting");
        if(!f.exists())
        {
            f.mkdir();
        }
        String filename = ctx.getFilesDir().getAbsolutePath() + "/penlighting/penLightSource.jpg";
        FileOutputStream out = new FileOutputStream(filename);
        Bitmap bmp = getDisplayProcessedBitmap();
        if(bmp == null)
        {
            out.close();
            filename = null;
        }
        else
        {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.v("Imagekeeper", filename + " has write successfully");
        }



        return filename;
    }
 //保存字幻路径
    public String stSetFontImg(Context ctx) throws IOException {
        File f = new File(ctx.getFilesDir().getAbsolutePath() + "/font");
        if(!f.exists())
        {
            f.mkdir();
        }
        String filename = ctx.getFilesDir().getAbsolutePath() + "/font/fontSource.jpg";
        FileOutputStream out = new FileOutputStream(filename);
        Bitmap bmp = getDisplayProcessedBitmap();
        if(bmp == null)
        {
            out.close();
            filename = null;
        }
        else
        {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.v("Imagekeeper", filename + " has write successfully");
        }



        return filename;
    }

    //保存画笔路径
    public String stSetSketchImg(Context ctx) throws IOException {
        File f = new File(ctx.getFilesDir().getAbsolutePath() + "/sketch");
        if(!f.exists())
        {
            f.mkdir();
        }
        String filename = ctx.getFilesDir().getAbsolutePath() + "/sketch/sketchSource.jpg";
        FileOutputStream out = new FileOutputStream(filename);
        Bitmap bmp = getDisplayProcessedBitmap();
        if(bmp == null)
        {
            out.close();
            filename = null;
        }
        else
        {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.v("Imagekeeper", filename + " has write successfully");
        }



        return filename;
    }

// 读出光笔处理后的效果图并保存为处理结果
    public boolean saveLightPenImg(Context ctx){
        String filename = ctx.getFilesDir().getAbsolutePath() + "/penLightResult.jpg";
        return saveLightPenImg(filename);
    }

    public boolean saveLightPenImg(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled keeps the decoded bitmap at the file's own pixel size, with no
        // density scaling.
        options.inScaled = false;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
                // A missing or undecodable file yields null, which stPutPNG skips without
                // throwing, so this still returns true and the processed file is unchanged.
                return setDisplayProcessedBitmap(bm);
    }
    public void saveLightPenImgAsync(String filePath, final OnSavedListener listener) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // Decoding happens on the calling thread; only the encoding and the write go through the
        // task, which then recycles the bitmap.
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
        setDisplayProcessedBitmapAsync(bm, listener, true);
    }

    public static Bitmap stGetPng(String key) {
        String path = cachDir();
        String filename = path + "/" + key;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bm = BitmapFactory.decodeFile(filename, options);
        return bm;
    }

    /**
     * Receives the written path. It gets null when the key is null or an IOException occurs, and
     * "" when the bitmap was null or recycled.
     */
    public  interface OnSavedListener{
        public void imageSaved(String path);
    }
    /**
     * Writes params[0] as a JPEG to key, which is a full path. The setters must be called before
     * execute, because doInBackground reads the fields.
     */
    class AsynSaveImagsTask extends UgentAsyncTask<Bitmap, Void, String> {

        String key ;
        OnSavedListener listener;
        boolean bRecycled = false;
        boolean isHead = false;

        public void setIsHead(boolean isHead) {
            this.isHead = isHead;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setListener(OnSavedListener listener) {
            this.listener = listener;
        }

        public void setRecycledAfterDone(boolean b) {
            this.bRecycled = b;
        }
        @Override
        protected String doInBackground(Bitmap... params) {
            if (key == null) return null;
            Bitmap bmp = params[0];
            try {
                // Writes a JPEG even under processedKey, while the synchronous setters write PNG
                // to that same name. The next read decodes whichever format was written last.
                return isHead ? stPutJPG100(key, params[0]) : stPutJPG(key, params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // Runs even when the write fails. Once recycling is requested, the caller must not
                // touch the bitmap again.
                if (bRecycled) {
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (listener != null) {
                listener.imageSaved(result);
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Removes only the source and processed files. The numbered files and the tool exports stay,
     * and afterwards getDisplayProcessedBitmap returns null until a source is stored again.
     */
    public void clear() {
        String srcFilePathName = stGetFilename(srcKey);
        File f_src = new File(srcFilePathName);
        if (f_src.exists()) {
            f_src.delete();
        }
        String processedPathName = stGetFilename(processedKey);
        File f_processed = new File(processedPathName);
        if (f_processed.exists()) {
            f_processed.delete();
        }
    }

    /**
     * Any exception is swallowed. A null or recycled bitmap still returns true because stPutPNG
     * writes nothing without throwing.
     */
    public boolean setSrcBitmap(Bitmap bmp) {
        boolean ret = false;

        try {
            stPutPNG(stGetFilename(srcKey), bmp);
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Despite the name, the bitmap goes to filePath rather than the source key, as a JPEG at
     * quality 85, and it is not recycled afterwards.
     */
    public void setSrcBitmapAsync(Bitmap bmp, String filePath, final OnSavedListener listener) {
        AsynSaveImagsTask task = new AsynSaveImagsTask();
        task.setKey(filePath);
        task.setListener(listener);
        task.execute(bmp);
    }
    /**
     * When isHead is true the image is saved at JPEG quality 100, otherwise at 85.
     */
    public void setSrcBitmapAsync(Bitmap bmp, String filePath, boolean isHead, final OnSavedListener listener) {
        AsynSaveImagsTask task = new AsynSaveImagsTask();
        task.setKey(filePath);
        task.setIsHead(isHead);
        task.setListener(listener);
        task.execute(bmp);
    }

    public Bitmap getSrcBitmap() {
        return stGetPng(srcKey);
    }

    /**
     * Right after setSrcBitmap and before any processed save, this returns a fresh decode of the
     * source file.
     */
    public Bitmap getDisplayProcessedBitmap() {
        String processedPathName = stGetFilename(processedKey);
        File f_processed = new File(processedPathName);
        if (!f_processed.exists()) {
            return stGetPng(srcKey);
        }
        return stGetPng(processedKey);
    }



    public boolean setDisplayProcessedBitmap(Bitmap bmp) {
        boolean ret = false;

        try {
            stPutPNG(stGetFilename(processedKey), bmp);
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Targets the same processedKey path as setDisplayProcessedBitmap, so
     * getDisplayProcessedBitmap sees the result once the task finishes.
     */
    public void setDisplayProcessedBitmapAsync(Bitmap bmp, final OnSavedListener listener, boolean bRecycled) {
        AsynSaveImagsTask task = new AsynSaveImagsTask();
        task.setKey(stGetFilename(processedKey));
        task.setListener(listener);
        task.setRecycledAfterDone(bRecycled);
        task.execute(bmp);
    }

}
