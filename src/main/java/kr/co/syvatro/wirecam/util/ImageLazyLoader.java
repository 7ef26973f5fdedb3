package kr.co.syvatro.wirecam.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.syvatro.wirecam.R;

/**
 * Loads bitmaps for ImageViews on a worker pool. It checks the memory cache, then the file cache,
 * then builds a thumbnail. recyclerMap tracks which name each view currently wants, so a recycled
 * view never shows a stale result.
 */
public class ImageLazyLoader {

	private static final int DEFAULT_NO_OF_THREADS = 5;
	// 스레드 풀생성
	ExecutorService executorService;
	// 여러개의 Listview에서 호출될 수 있으므로 name만 넣음
	private Map<ImageView, String> recyclerMap = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	Context mContext;
	MemoryCache memoryCache;
	FileCache fileCache;
	Handler handler = new Handler();// handler to display images in UI thread
	private final int imagePlaceHolderId;
	// 같은 사진이 호출될시 꼬임을 방지하기 위한 통제용 맵
	private Map<String, Boolean> serverRequestMap = Collections.synchronizedMap(new HashMap<String, Boolean>());


	public ImageLazyLoader(Context context, int imagePlaceHolderId, int threads) {

		this.imagePlaceHolderId = imagePlaceHolderId;
		resources = context.getResources();
		// A zero or negative thread count falls back to five workers.
		if (threads < 1) {
			threads = DEFAULT_NO_OF_THREADS;
		}
		mContext = context;
		memoryCache = new MemoryCache();
		fileCache = new FileCache(context);
		executorService = Executors.newFixedThreadPool(threads);

	}

	/**
	 * Drops all in-memory state and deletes every file in the cache directory.
	 */
	public void clearCache(){
		recyclerMap.clear();
		serverRequestMap.clear();
		memoryCache.clear();
		fileCache.clear();
	}

	Resources resources;

	/**
	 * Sets views and decodes the cache file directly, so call it on the UI thread.
	 */
	public void displayImage(String image_name, String image_url, ImageView imageView, boolean thumbnail) {

		// Record the name first, so any load still running for this view's previous name sees the
		// view as reused and drops its result.
		recyclerMap.put(imageView, image_name);

		// 메모리 캐시에 있는지 먼저 확인.
		Bitmap bitmap = memoryCache.get(image_name);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}else if(thumbnail)
		{
			// In thumbnail mode a memory miss shows the fixed background and never queues a load.
			imageView.setImageResource(R.drawable.netweenbg);
		}else {
			// 물리적 파일에 있는지 확인.
			File file = fileCache.getFile(image_name);
			// 있으면 스트림으로 생성함.

			try (FileInputStream in = new FileInputStream(file)) {
				// A missing cache file is only logged; bitmap stays null and the image is queued.
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				Log.e("ImageLoader", e.toString());
			}

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);

			} else {
				if(thumbnail)
					imageView.setImageResource(R.drawable.netweenbg);
				else {
					queuePhoto(image_name, image_url, imageView);
					// 캐쉬에 없기 때문에 일단 Place holder로 화면에 보여주고, 썸네일을 만든 후
					// 사진이 있으면 보여준다.
					imageView.setImageDrawable(resources.getDrawable(imagePlaceHolderId));
				}
			}
		}
	}

	private void queuePhoto(String image_name, String image_url, ImageView imageView) {
		ImageInfo p = new ImageInfo(image_name, image_url, imageView);
		// 스레드 풀에 등록해서 이미지를 로딩함. 같은 이름의 사진이 처리중이면 로딩 스레드에서 건너뛴다.
		ImageLoaderRunnable runnable = new ImageLoaderRunnable(p);
		executorService.submit(runnable);
	}

	public class ImageInfo {
		String imageName;
		String imageUrl;
		ImageView imageView;

		public ImageInfo(String userKey_imageName, String imageUrl, ImageView i) {
			this.imageName = userKey_imageName;
			this.imageUrl = imageUrl;
			imageView = i;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public String getImageName() {
			return imageName;
		}

		public void setImageName(String name) {
			this.imageName = name;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String url) {
			this.imageUrl = url;
		}
	}

	/**
	 * True when the view now maps to another name or to none. Each stage checks this, so late
	 * results never overwrite a recycled view.
	 */
	boolean imageViewReused(ImageInfo photoToLoad) {
		// View에 매핑된 이름과 photoToLoad의 이름이 다르다면 View가 재사용 되었기 때문에 그냥 리턴
		// 레이지 로딩을 위해서는 무조건 들어가야 함.
		String imageViewTag = recyclerMap.get(photoToLoad.getImageView());
		if (imageViewTag == null || !imageViewTag.equals(photoToLoad.getImageName()))
			return true;
		return false;
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayerRunnable implements Runnable {
		Bitmap bitmap;
		ImageInfo photoToLoad;

		public BitmapDisplayerRunnable(Bitmap b, ImageInfo p) {
			bitmap = b;
			photoToLoad = p;
		}

		/**
		 * Runs on the handler's thread. A null bitmap shows the placeholder.
		 */
		public void run() {

			if (imageViewReused(photoToLoad))
			{
				return;
			}
			if (bitmap != null){
				photoToLoad.getImageView().setImageBitmap(bitmap);
				}
				else {
				photoToLoad.getImageView().setImageResource(imagePlaceHolderId);
				}
		}
	}

	// 이미지를 로딩하는 클래스

	class ImageLoaderRunnable implements Runnable {
		Integer uid;
		ImageInfo photoToLoad;

		ImageLoaderRunnable(ImageInfo photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			try {
				if (imageViewReused(photoToLoad)) {
					return;
				}
				String image_name = photoToLoad.getImageName();
				String image_url = photoToLoad.getImageUrl();

				// serverRequestMap marks names being loaded. A second task for the same name
				// returns here and displays nothing.
				synchronized (serverRequestMap) {
					Boolean is = serverRequestMap.get(image_name);
					is = is == null ? false : is;
					// 이미지 처리중에 다시 들어왔다면 걍 리턴
					if (is) {
						return;
					}
					// 처리 전 키 값 삽입.
					serverRequestMap.put(image_name, true);
				}
				// 여기서 실질적으로 생성된 BitMap을 얻어냄.
				Bitmap bmp = null;
				// After an exception, retries once only if the view still wants this image. A
				// second exception goes to the outer catch and is only printed.
				try {
					bmp = getImage(image_name, image_url);
				} catch (Exception e) {
					//에러시 Map에 넣고 해당 아이콘 이름과 현재 처리중인 이름이 다를 경우에만 다시 시도
					serverRequestMap.put(image_name, false);
					if (!imageViewReused(photoToLoad))
					{
						bmp = getImage(image_name, image_url);
						// 성공시 다시 넣고 성공했다고 변경
						serverRequestMap.put(image_name, true);
					}
				}
				// The in-progress mark is removed whether or not a bitmap was produced.
				serverRequestMap.remove(photoToLoad.getImageName());
				if (bmp != null) {
					// 처리후 삭제하고 메모리 캐시에 넣음.
					// 파일 캐시는 getImage에서 처리함.
					memoryCache.put(image_name, bmp);
				}

				// 이미지 생성됬는데, 이미 다른 이미지로 처리된 이미저라면 처리하지 않고 리턴해버림.
				if (imageViewReused(photoToLoad))
					return;

				// 이미지가 정상적으로 생성되었으면 Runnable Class를 매개변수로 하는 handler를 이용해서 run() 메소드 호출해 줌.
				BitmapDisplayerRunnable bd = new BitmapDisplayerRunnable(bmp, photoToLoad);
				// Views may only be touched on the handler's thread, so the result is posted
				// there.
				handler.post(bd);

			} catch (Throwable th) {
				th.printStackTrace();
			}
		}

		// 썸네일을 만들어 파일 캐시에 저장한다.
		private Bitmap getBitmap(String path) {

			// A path ending in ".mp4" gets a video frame; anything else is looked up as a
			// MediaStore image. A non-null result is written to the file cache as JPEG at quality
			// 100. Write errors are ignored and the bitmap is still returned.
			File file = fileCache.getFile(path);
			if(!path.endsWith(".mp4")){
				Bitmap bmp = getThumbnail(path);
				if (bmp != null) try {
					OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.close();
				} catch (Throwable ex) {
				}

				return bmp;
			}else {
				Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
				if (bmp != null) try {
					OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.close();
				} catch (Throwable ex) {
				}
				return bmp;
			}
		}

		/**
		 * Returns the MINI_KIND thumbnail of the image whose DATA column equals path; without such
		 * a row, the image that getThumnailPath finds, decoded.
		 */
		private Bitmap getThumbnail(String path){
			Bitmap bmp = null;
			Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.ImageColumns._ID},
					MediaStore.Images.ImageColumns.DATA + "=?",
					new String[]{path}, null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				cursor.close();

				bmp = MediaStore.Images.Thumbnails.getThumbnail(
						mContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			}else
			{
				if (cursor != null)
					cursor.close();
				bmp = BitmapFactory.decodeFile(getThumnailPath(path));
			}
			return bmp;
		}

		// 조건에 맞는 썸네일이 없을 경우, 기존 이미지 경로 반환
		public String getThumnailPath(String imagePath) {
			// images_id is -1 when the image has no row. Falls back to imagePath when no mini
			// thumbnail is found or the lookup throws.
			String path = null;
			try {
				String[] proj = { MediaStore.Images.Media._ID };
				String[] selectionArgs = { imagePath };
				Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						proj, MediaStore.Images.ImageColumns.DATA + "=?", selectionArgs, null);
				long images_id;
				if (cursor != null && cursor.moveToFirst())
					images_id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				else
					images_id = -1;
				cursor.close();

				cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(mContext.getContentResolver(), images_id, MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int thumbnailDataCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
					path = cursor.getString(thumbnailDataCol);
				}
				cursor.close();

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}


			if (TextUtils.isEmpty(path)) {
				path = imagePath;
			}


			return path;
		}

		/**
		 * The first argument is the cache key and the second a local file path. A cached file
		 * wins; otherwise a thumbnail is built and cached.
		 */
		public Bitmap getImage(String image_name, String image_url) throws IOException {

			// 물리적 파일에 있는지 확인.
			File cacheFile = fileCache.getFile(image_name);
			Bitmap cachedBitmap = null;
			try (FileInputStream in = new FileInputStream(cacheFile)) {
				// 있으면 스트림으로 생성함. 없으면 썸네일을 새로 만듦

				cachedBitmap = BitmapFactory.decodeStream(in);


			} catch (FileNotFoundException e) {
				Log.e("ImageLoader", e.toString());
			}

			if (cachedBitmap != null) {
				return cachedBitmap;
			} else {
				return getBitmap(image_url);
			}

		}
	}
}
