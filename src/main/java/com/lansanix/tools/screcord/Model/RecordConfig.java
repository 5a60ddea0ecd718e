/*
 * Static holder for global recording settings: size, dpi, quality, audio and video source and
 * output directory. Fields start at zero or null, and nothing here checks their values.
 */
package com.lansanix.tools.screcord.Model;

public class RecordConfig {

    // 录屏用的高宽
    public static int Height;

    public static int Width;

    // dpi
    public static int Dpi;

    // 质量
    public static int Quality;

    // 音频来源
    public static int AudioSource;

    // 输出文件的地址
    public static String OutputFileDirectory;

    // 视频来源
    public static int VideoSource;


    // 视频编码格式
    @Deprecated
    public static int VideoEncoder;

    // 视频比特率
    @Deprecated
    public static int VideoEncodingBitRate;

    // 视频帧率
    @Deprecated
    public static int VideoFrameRate;

    // 文件的格式
    @Deprecated
    public static int OutputFormat;

    // 音频的编码形式
    @Deprecated
    public static int AudioEncoder;

}
