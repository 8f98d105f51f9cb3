/*
 * Downloads a URL, or one byte range of it, into a file using Apache HttpClient, running as a
 * TaskHandler. handle makes sure the file and its parent exist, sends a GET that carries a Range
 * header in resumable mode, follows 300/301/302 replies by hand, then streams the body through a
 * ChunkBuffer into a RandomAccessFile. Written bytes, stream end, each pass's result and errors go
 * to the DownloadListener. cancel sets a flag checked by the read loop and the outer loop; the
 * outer loop ends only once that flag is set, which handle itself does only after an exception.
 */
package com.brilezo.cube.download;

import com.brilezo.cube.threadpool.TaskHandler;
import com.brilezo.cube.threadpool.TaskRequest;
import com.brilezo.cube.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class DownloadTask implements TaskHandler {
	/**
	 * Whole-file mode: resumable ends false, so no Range header is sent and length is only kept as
	 * rangeEnd.
	 */
	public DownloadTask(String url, long length, File savePath) {
		this.url = "";
		this.rangeStart = 0L;
		this.rangeEnd = 0L;
		this.targetFile = null;
		this.resumable = true;
		this.url = url;
		this.rangeStart = 0L;
		this.rangeEnd = length;
		this.targetFile = savePath;
		this.resumable = false;
	}

	/**
	 * Range mode: resumable stays true, so the first request and every redirect carry the Range
	 * header.
	 */
	public DownloadTask(String url, RangeInfo range, File savePath) {
		this.url = "";
		this.rangeStart = 0L;
		this.rangeEnd = 0L;
		this.targetFile = null;
		this.resumable = true;
		setRange(range);
		this.url = url;
		this.targetFile = savePath;
		this.resumable = true;
	}
	
	private void notifyProgress(int length) {
		if (this.listener != null)
			this.listener.onProgress(length, this.index);
	}
	
	/**
	 * Once set, onTaskFinished and onTaskError no longer fire, though onComplete in the write
	 * path's finally still does.
	 */
	final void cancel() {
		LogUtil.flush();
		this.cancelled = true;
	}
	
	@Override
	public final void handle(TaskRequest request) {
		while (true) {
			if (this.cancelled)
				return;
			this.finished = false;
			DownloadWorker.beforeRequest();

			BasicHttpParams paras = new BasicHttpParams();
			// 15 seconds to connect and 20 seconds allowed between socket reads.
			HttpConnectionParams.setConnectionTimeout(paras, 15000);
			HttpConnectionParams.setSoTimeout(paras, 20000);
			HttpConnectionParams.setSocketBufferSize(paras, 4096);
			HttpClientParams.setRedirecting(paras, true);
			HttpClient client = new DefaultHttpClient(paras);
			try {
				int rc = 0;
				int count = 3;
				int code = 0;
				// Up to three tries, 100 ms apart, to create the parent directory and then the
				// file; failures are ignored here and show up when the file is opened for writing.
				while (!this.targetFile.getParentFile().exists() && --count >= 0) {
					try {
						this.targetFile.getParentFile().mkdirs();
                        Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				
				count = 3;
				while (!this.targetFile.exists() && --count >= 0)
					try {
						this.targetFile.createNewFile();
                        Thread.sleep(100);
					} catch (Exception e) {
					}
				
				HttpGet req = new HttpGet(this.url);
				req.addHeader(
						"Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				req.addHeader("Referer", this.url.toString());
				req.addHeader("Charset", "UTF-8");
				req.addHeader(
						"User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				req.addHeader("Connection", "Keep-Alive");
				// HTTP ranges are inclusive, so bytes=1000-1499 asks for 500 bytes.
				if (this.resumable) {
					req.addHeader("Range", "bytes=" + this.rangeStart + "-"
							+ this.rangeEnd);
				}
				
				HttpResponse resp = client.execute(req);
				code = resp.getStatusLine().getStatusCode();
				while (true) {
					if (code == HttpStatus.SC_MULTIPLE_CHOICES
							|| code == HttpStatus.SC_MOVED_PERMANENTLY
							|| code == HttpStatus.SC_MOVED_TEMPORARILY) {
						// A redirect without Location makes getLastHeader return null, and the
						// dereference throws into the error path below.
						String location = resp.getLastHeader("Location")
								.getValue();
						if (location != null) {
							req = new HttpGet(location);
							req.addHeader(
									"Accept",
									"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
							req.addHeader("Referer",
									location.toString());
							req.addHeader("Charset", "UTF-8");
							req.addHeader(
									"User-Agent",
									"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
							req.addHeader(
									"Connection",
									"Keep-Alive");
							if (this.resumable) {
								req.addHeader("Range", "bytes=" + this.rangeStart + "-"
										+ this.rangeEnd);
							}
							resp = client.execute(req);
							code = resp.getStatusLine().getStatusCode();
						}
					} else {
						break;
					}
				}
				
				// A 200 reply is accepted in both modes; it carries the whole file, so its body is
				// written from offset 0.
				if ((code == HttpStatus.SC_PARTIAL_CONTENT && this.resumable) || code == HttpStatus.SC_OK) {
					byte[] data = null;
					InputStream in = resp.getEntity().getContent();
					RandomAccessFile os = new RandomAccessFile(this.targetFile, "rwd");
					try {
						os.seek(code == HttpStatus.SC_OK ? 0 : this.rangeStart);
						data = new byte[512];
						ChunkBuffer buf = new ChunkBuffer((byte) 0);
						buf.length = 0;
						// Reads 512-byte blocks and writes the 2048-byte buffer just before a
						// block would not fit, so each write is at most 2048 bytes and append
						// never has to grow; e.g. after four full reads remaining is 0 and the
						// fifth read flushes first.
						while (true) {
							// Cancellation and end of stream both fall through to the final flush
							// and mark the pass finished.
							if (!this.cancelled) {
								rc = in.read(data, 0, data.length);
								if (rc > 0) {
									if (buf.remaining() < rc) {
										os.write(buf.getData(), 0, buf.length);
										notifyProgress(buf.length);
										buf.length = 0;
									}
									buf.append(data, rc);
									continue;
								}
							}
							
							
							if (buf.length > 0) {
								os.write(buf.getData(), 0, buf.length);
								notifyProgress(buf.length);
							}
							this.finished = true;
							break;
						} 
					} catch (Exception ex) {
						new StringBuilder("downThread 异常:").append(ex);
						LogUtil.flush();
						LogUtil.logThrowable(ex);
					} finally {
						try {
							os.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (this.listener != null)
							this.listener.onComplete();
					}
				}

				// Reached for any status; a code that isn't accepted above writes nothing and
				// reports finished false.
				req.abort();
				client.getConnectionManager().shutdown();
				if (!this.cancelled) {
					try {
						if (this.listener != null)
							this.listener.onTaskFinished(this.index, this, this.finished);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} 
			} catch (Exception ex) {
				ex.printStackTrace();
				LogUtil.logThrowable(ex);
				boolean invalidUrl = false;
				// HttpGet rejects a malformed URL with IllegalArgumentException; that and
				// ClientProtocolException are reported as an invalid URL, and cancel then ends the
				// outer loop.
				if ((ex instanceof IllegalArgumentException) || (ex instanceof ClientProtocolException))
					invalidUrl = true;
				
				client.getConnectionManager().shutdown();
				if (this.listener != null && !this.cancelled)
					this.listener.onTaskError(this, invalidUrl);
				cancel();
				new StringBuilder("downThread 异常:").append(ex);
				LogUtil.flush();
			}
		}
	}
	
	/**
	 * Piece bounds are made absolute: offset 1000, start 0, end 499 gives rangeStart 1000 and
	 * rangeEnd 1499.
	 */
	final void setRange(RangeInfo range) {
		this.rangeStart = range.offset + range.start;
		this.rangeEnd = range.offset + range.end;
		this.index = range.index;
	}

	public final void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	private DownloadListener listener;
	private int index;
	private boolean cancelled;
	private boolean finished;
	private String url = "";
	private long rangeStart = 0L;
	private long rangeEnd = 0L;
	private File targetFile = null;
	private boolean resumable = true;
}
