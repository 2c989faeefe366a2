package com.belreren.scv.util;

import java.io.Serializable;

/**
 * 앱에서 사용하는 경로 정보 (Intent 로 전달)
 */
public class PathInfo implements Serializable {
    public String sdcard_path;
    public String data_path;
    public String app_dir;
    public String temp_path;
    public String history_path;
    public String bookmark_path;
}
