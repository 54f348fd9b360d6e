package com.talrolia.appguard.mobile.update;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File output stream with progress support.
 */
class ProgressFileOutputStream extends FileOutputStream {
	/**
	 * Parent task.
	 */
	final DownloadTask task;
	
	/**
	 * Total amount of bytes to be written.
	 */
	private final long totalBytes;
	
	/**
	 * Amount of bytes written to the stream.
	 */
	private long bytesWritten = 0;
	
	/**
	 * Creates a new stream with progress support.
	 * 
	 * @param task Writing task to be tracked.
	 * @param dest Destination file.
	 * @param totalBytes Total output length in bytes.
	 * @throws FileNotFoundException If the destination file cannot be found.
	 */
	ProgressFileOutputStream(DownloadTask task, File dest, long totalBytes)
			throws FileNotFoundException {
		super(dest);
		
		this.task = task;
		this.totalBytes = totalBytes;
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		super.write(buffer, offset, count);
		
		// Update progress
		bytesWritten += count;
		task.reportProgress(Long.valueOf(bytesWritten),
				Long.valueOf(totalBytes));
		
		// Stop writing if requested
		if (task.isCancelled())
			throw new IOException();
	}
}
