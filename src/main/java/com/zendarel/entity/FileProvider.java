package com.zendarel.entity;

/**
 * The app's content provider for shared files (authority tw.com.wgh3h_SEE.fileprovider, paths in
 * res/xml/file_paths.xml). Callers use the inherited static getUriForFile(Context, String, File).
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
