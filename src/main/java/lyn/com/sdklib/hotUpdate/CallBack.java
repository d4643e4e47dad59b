/*
 * doing reports one file's name and size while unpacking or packing, and finish reports the end of
 * the job.
 */
package lyn.com.sdklib.hotUpdate;

/** 解压和打包的进度回调 */
public interface CallBack {
    void doing(FileAttribute attribute);

    void finish();
}
