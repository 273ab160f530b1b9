package com.garrivia.germanrecipes.imageSubmission;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart request body that reports the number of bytes written so far to its listener while
 * it is sent.
 */
public class ProgressRequestBody extends MultipartEntity {
	private final ProgressListener listener;

	public ProgressRequestBody(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Counts bytes as they are handed to the stream, not as the server receives them.
		super.writeTo(new FilterOutputStream(outstream) {
			long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// The array write is overridden because FilterOutputStream's own version would
				// send every byte through write(int).
				out.write(b, off, len);
				transferred += len;
				// Called on the writing thread after every write, with the running total.
				listener.onProgress(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.onProgress(transferred);
			}
		});
	}

	public interface ProgressListener {
		void onProgress(long bytes);
	}
}
