/*
 * Post-download step: hands the file at the request's savePath, with null as the second argument,
 * to ImageFileUtil.normalizeImageFile.
 */
package com.brilezo.cube.download;

import java.io.File;

/**
 * Work done on a file once its download has finished.
 */
final class DownloadFinisher {
	static void process(DownloadTaskInfo info) {
		ImageFileUtil.normalizeImageFile(new File(info.savePath), null);
	}
}
