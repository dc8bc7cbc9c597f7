package com.drataro.opensdk.base;

import android.content.Context;

import com.drataro.opensdk.config.ChainConfig;
import com.drataro.opensdk.utils.FileUtils;

import java.io.File;

/**
 * Unpacks the script bundle: the asset dataLibraryName is copied to the files dir and unzipped into
 * compress/, where JSBrige loads compress/main.html.
 */
public class SdkBootstrap {

    public static void init(Context context) {
        String dir = FileUtils.getFilesDirPath(context);
        File library = new File(dir + ChainConfig.dataLibraryName);
        FileUtils.copyAsset(context, ChainConfig.dataLibraryName, library.getPath());
        FileUtils.unzip(library, dir + "compress");
    }
}
