package com.evdavex.stable.widget4;

import android.os.AsyncTask;

import com.evdavex.stable.util.IoUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncLoader {
	/**
	 * Read string from remote through HTTP
	 * 
	 * @param url
	 *            Request URL
	 * @return Response string
	 * @throws IOException
	 */
	public static String readText(String url) throws IOException {
		String content = null;
		InputStream in = openStream(url);
		if (in != null) {
			content = IoUtils.readText(in);
			// Closed only after a successful read; if readText throws, the stream stays open.
			IoUtils.closeQuietly((Closeable) in);
		}
		return content;
	}

	/**
	 * Return Response as inputstream
	 * 
	 * @param url
	 *            Request URL
	 * @return Response inputstream
	 * @throws IOException
	 */
	public static InputStream openStream(String url) throws IOException {
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setRequestMethod("GET");
		int code = conn.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * Run in a standalone thread
	 * 
	 * @param c
	 *            implementation of callback interface
	 */
	public static void runAsync(Callback c) {
		LoadTask.create(c).execute();
	}

	/**
	 * Background execution interface
	 * 
	 * @param <T>
	 *            Result type
	 */
	public static interface Callback<T> {
		public T compute();

		public void onResult(T result);
	}

	private static class LoadTask<T> extends AsyncTask<T, T, T> {
		private Callback callback;

		static LoadTask create(Callback c) {
			return new LoadTask(c);
		}

		LoadTask(Callback c) {
			this.callback = c;
		}

		/**
		 * A null callback yields a null result and no onResult call.
		 */
		@Override
		protected T doInBackground(T... params) {
			T r = null;
			if (callback != null) {
				r = (T) callback.compute();
			}
			return r;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(T result) {
			if (callback != null) {
				callback.onResult(result);
			}
		}
	}
}
