/*
 * Builds image URLs from an Image model and a placeholder path, and loads them into views through
 * Volley's ImageLoader (the overloads taking plain Views or ImageViews) or Fresco's pipeline (the
 * SimpleDraweeView overloads and getBitmapFromUrl). getImageUrl is the shared step: the
 * IMAGE_TYPE_* size picks both a remote uri from the Image and a sized variant of the placeholder,
 * and the placeholder is used only when the remote uri is null or empty. getGridSpan and the
 * getImageDimensions overloads derive column counts and pixel sizes from the available width,
 * screen orientation and density, returned as the ImageDimensions type that the Fresco overloads
 * turn into ResizeOptions. A sibling R.id.progress_bar is hidden when a Volley load ends, or as
 * soon as a Fresco request is set up.
 */
package com.jalmelio.comicfan.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;

/**
 * Stateless static helpers; every loader reads the shared ImageLoader or the Fresco pipeline from
 * the application rather than holding its own.
 */
public class ImageUtil {
	public static final String TAG = ImageUtil.class.getSimpleName();
	/**
	 * Placeholder paths all end in ".png" because getImageUrl rewrites that suffix into a sized
	 * variant, e.g. "-small.png".
	 */
	public static final String CHARACTER_PLACEHOLDER = "/comicfan/placeholder/character.png";
	public static final String COMIC_PLACEHOLDER = "/comicfan/placeholder/comic.png";
	public static final String MOVIE_POSTER_PLACEHOLDER = "/comicfan/placeholder/movie-poster.png";
	public static final String TV_BANNER_PLACEHOLDER = "/comicfan/placeholder/tv-banner.png";
	public static final String TEAM_PLACEHOLDER = "/comicfan/placeholder/team.png";
	public static final String MOVIE_GALLERY_PLACEHOLDER = "/comicfan/placeholder/movie_gallery.png";
	public static final String GAME_PLACEHOLDER = "/comicfan/placeholder/game.png";
	/**
	 * Size codes read by getImageUrl; each picks a placeholder suffix and, except XLARGE, its own
	 * remote uri (XLARGE takes the default branch and uses the main uri).
	 */
	public static final int IMAGE_TYPE_THUMBNAIL = 0;
	public static final int IMAGE_TYPE_MAIN = 1;
	public static final int IMAGE_TYPE_FULL = 2;
	public static final int IMAGE_TYPE_XLARGE = 3;

	/**
	 * Looks up the target by id inside view and loads the URL for image or placeholder at the
	 * given size into it.
	 */
	public static void setUrlDrawable(View view,
	                                  Image image,
	                                  String placeHolder,
	                                  int imageViewId,
	                                  int imageSize) {
		// The view's Resources are needed because thumbnail selection depends on the screen size
		// bucket.
		String url = getImageUrl(view.getResources(), image, placeHolder, imageSize);
		ImageLoader imageLoader = ComicfanApplication.getImageLoader();
		final View imageView = view.findViewById(imageViewId);
		// NetworkImageView manages its own request and cancellation; any other target gets a
		// manual ImageLoader.get call with a listener.
		if (imageView instanceof NetworkImageView) {
			((NetworkImageView) imageView).setImageUrl(url, imageLoader);
		} else {
			// The cast to ImageView in the argument list runs when the request is made, so a
			// target that is neither a NetworkImageView nor an ImageView throws ClassCastException
			// before any request is queued.
			imageLoader
					.get(url,
							 new ImageLoader.ImageListener() {
								 @Override
								 public void onErrorResponse(
										 VolleyError volleyError) {
									 // On failure the image view is removed from layout (GONE) so
									 // no empty frame remains.
									 Log.e(TAG,
												 "Image Load Error: "
														 + volleyError.getMessage());
									 imageView.setVisibility(View.GONE);
									 // The progress bar is looked up among the parent's
									 // descendants, so the image view's parent must be a
									 // ViewGroup; a missing progress bar is simply skipped.
									 if (((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar) != null) {
										 ((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar).setVisibility(View.GONE);
									 }
								 }

								 @Override
								 public void onResponse(
										 ImageLoader.ImageContainer imageContainer,
										 boolean isImmediate) {
									 // Volley can call back first with a null bitmap when the
									 // image is not cached yet; only a real bitmap is applied and
									 // hides the progress bar.
									 if (imageContainer.getBitmap() != null) {
										 try {
											 ((ImageView) imageView)
													 .setImageBitmap(imageContainer
																						 .getBitmap());
											 if (((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar) != null) {
												 ((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar).setVisibility(View.GONE);
											 }
										 } catch (Exception e) {
											 // Any failure while applying the bitmap is logged as
											 // a warning and swallowed, so the progress bar may
											 // stay visible in that case.
											 Log.w(TAG,
													 e.getMessage(),
													 e);
										 }
									 }

								 }
							 },
							 imageView.getMeasuredWidth(),
							 imageView.getMeasuredHeight(),
							 ((ImageView) imageView).getScaleType()
					);
		}
	}

	/**
	 * Same flow as the id-based overload, but with an already-resolved target view and explicit
	 * Resources, e.g. for views not yet attached to a hierarchy that Resources could be read from.
	 */
	public static void setUrlDrawable(Resources resources,
	                                  Image image,
	                                  String placeHolder,
	                                  final View imageView,
	                                  int imageSize) {
		String url = getImageUrl(resources, image, placeHolder, imageSize);
		ImageLoader imageLoader = ComicfanApplication.getImageLoader();
		if (imageView instanceof NetworkImageView) {
			((NetworkImageView) imageView).setImageUrl(url, imageLoader);
		} else {
			imageLoader
					.get(url,
							 new ImageLoader.ImageListener() {
								 @Override
								 public void onErrorResponse(
										 VolleyError volleyError) {
									 Log.e(TAG,
												 "Image Load Error: "
														 + volleyError.getMessage());
									 imageView.setVisibility(View.GONE);
									 if (((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar) != null) {
										 ((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar).setVisibility(View.GONE);
									 }
								 }

								 @Override
								 public void onResponse(
										 ImageLoader.ImageContainer imageContainer,
										 boolean isImmediate) {
									 if (imageContainer.getBitmap() != null) {
										 try {
											 ((ImageView) imageView)
													 .setImageBitmap(imageContainer
																						 .getBitmap());
											 if (((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar) != null) {
												 ((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar).setVisibility(View.GONE);
											 }
										 } catch (Exception e) {
											 Log.w(TAG,
													 e.getMessage(),
													 e);
										 }
									 }

								 }
							 },
							 imageView.getMeasuredWidth(),
							 imageView.getMeasuredHeight(),
							 ((ImageView) imageView).getScaleType()
					);
		}
	}

	/**
	 * Same flow again, taking Resources from view while loading into the separate imageView.
	 */
	public static void setUrlDrawable(View view,
	                                  Image image,
	                                  String placeHolder,
	                                  View imageView,
	                                  int imageSize) {
		String url = getImageUrl(view.getResources(), image, placeHolder, imageSize);
		ImageLoader imageLoader = ComicfanApplication.getImageLoader();
		if (imageView instanceof NetworkImageView) {
			((NetworkImageView) imageView).setImageUrl(url, imageLoader);
		} else {
			imageLoader
					.get(url,
							 new ImageLoader.ImageListener() {
								 @Override
								 public void onErrorResponse(
										 VolleyError volleyError) {
									 Log.e(TAG,
												 "Image Load Error: "
														 + volleyError.getMessage());
									 imageView.setVisibility(View.GONE);
									 if (((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar) != null) {
										 ((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar).setVisibility(View.GONE);
									 }
								 }

								 @Override
								 public void onResponse(
										 ImageLoader.ImageContainer imageContainer,
										 boolean isImmediate) {
									 if (imageContainer.getBitmap() != null) {
										 try {
											 ((ImageView) imageView)
													 .setImageBitmap(imageContainer
																						 .getBitmap());
											 if (((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar) != null) {
												 ((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar).setVisibility(View.GONE);
											 }
										 } catch (Exception e) {
											 Log.w(TAG,
													 e.getMessage(),
													 e);
										 }
									 }

								 }
							 },
							 imageView.getMeasuredWidth(),
							 imageView.getMeasuredHeight(),
							 ((ImageView) imageView).getScaleType()
					);
		}
	}

	/**
	 * Loads an already-built URL with no placeholder fallback; the error branch differs from the
	 * other Volley overloads.
	 */
	public static void setUrlDrawable(final ImageView imageView,
	                                  String imageUrl) {
		ImageLoader imageLoader = ComicfanApplication.getImageLoader();
		if (imageView instanceof NetworkImageView) {
			((NetworkImageView) imageView).setImageUrl(imageUrl, imageLoader);
		} else {
			imageLoader
					.get(imageUrl,
							 new ImageLoader.ImageListener() {
								 @Override
								 public void onErrorResponse(
										 VolleyError volleyError) {
									 Log.e(TAG,
												 "Image Load Error: "
														 + volleyError.getMessage());
									 // INVISIBLE rather than GONE keeps the view's space in the
									 // layout after a failed load.
									 imageView.setVisibility(View.INVISIBLE);
									 if (((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar) != null) {
										 ((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar).setVisibility(View.GONE);
									 }
								 }

								 @Override
								 public void onResponse(
										 ImageLoader.ImageContainer imageContainer,
										 boolean isImmediate) {
									 if (imageContainer.getBitmap() != null) {
										 try {
											 imageView
													 .setImageBitmap(imageContainer
																						 .getBitmap());
											 if (((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar) != null) {
												 ((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar).setVisibility(View.GONE);
											 }
										 } catch (Exception e) {
											 Log.w(TAG,
													 e.getMessage(),
													 e);
										 }
									 }

								 }
							 },
							 imageView.getMeasuredWidth(),
							 imageView.getMeasuredHeight(),
							 imageView.getScaleType()
					);
		}
	}

	/**
	 * Resolves image/placeholder to a URL with the context's resources, then fetches synchronously
	 * through getBitmapFromUrl.
	 */
	public static Bitmap getBitmapFromImage(Context context,
	                                        Image image,
	                                        String placeholder,
	                                        int imageSize) {
		String url = getImageUrl(context.getResources(), image, placeholder, imageSize);
		return getBitmapFromUrl(url);
	}

	/**
	 * The returned bitmap is what ComicFanBitmapDataSubscriber holds once the data source has
	 * finished (it waits a few seconds at most).
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		// Auto-rotate applies the image's EXIF orientation when decoding.
		ImageRequest imageRequest = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(url))
				.setAutoRotateEnabled(true)
				.build();
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		// fetchDecodedImage starts the fetch and decode; results arrive through the subscriber
		// registered below.
		DataSource<CloseableReference<CloseableImage>> dataSource =
				imagePipeline.fetchDecodedImage(imageRequest,
						ComicfanApplication.getAppContext());

		ComicFanBitmapDataSubscriber dataSubscriber =
				new ComicFanBitmapDataSubscriber();
		try {
			// CallerThreadExecutor runs the subscriber's callbacks on whichever thread delivers
			// them instead of posting elsewhere, so the subscriber can capture the bitmap without
			// a UI-thread hop.
			dataSource.subscribe(dataSubscriber, CallerThreadExecutor
					.getInstance());
			return dataSubscriber.getBitmap();
		} finally {
			// The data source is closed on both the return and the exception path, releasing the
			// pipeline's reference once the subscriber has produced its result.
			if (dataSource != null) {
				dataSource.close();
			}
		}
	}

	/**
	 * Loads url into a Drawee view with resize hints; imageDimensions must be non-null, as its
	 * getters are called unconditionally.
	 */
	public static void setUrlDrawable(final SimpleDraweeView imageView,
	                                  String url,
	                                  ImageDimensions imageDimensions) {
		// A null view makes the call a no-op.
		if(imageView != null) {
			Uri uri = Uri.parse(url);
			// The progress bar is hidden before the request even starts; the Drawee view then
			// shows its own placeholder until the image arrives. The parent must be a ViewGroup
			// here, with no null check.
			if (((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar) != null) {
				((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar).setVisibility(View.GONE);
			}
			// ResizeOptions lets Fresco downsample on decode to about the target size; FULL_FETCH
			// permits going to the network when no cache holds the image.
			ImageRequest imageRequest = ImageRequestBuilder
					.newBuilderWithSource(uri)
					.setAutoRotateEnabled(true)
					.setResizeOptions(new ResizeOptions(imageDimensions.getWidth(), imageDimensions.getHeight()))
					.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
					.setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
					.build();
			// Passing the old controller lets Fresco reuse it instead of allocating a new one,
			// e.g. when a recycled list row is rebound.
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setOldController(imageView.getController())
					.setImageRequest(imageRequest)
					.build();
			imageView.setController(controller);
		}
	}

	/**
	 * Image-based Fresco loader; builds the URL through getImageUrl and tolerates a detached view
	 * and missing or non-positive dimensions.
	 */
	public static void setUrlDrawable(final SimpleDraweeView imageView,
	                                  Image image,
	                                  String placeholder,
	                                  int imageSize,
	                                  ImageDimensions imageDimensions) {
		if(imageView != null) {
			String url = getImageUrl(imageView.getResources(), image, placeholder, imageSize);
			Uri uri = Uri.parse(url);
			// Unlike the url overload, a null parent is checked, so this works before the view is
			// attached.
			ViewGroup parent = (ViewGroup) imageView.getParent();
			if (parent != null && parent.findViewById(R.id.progress_bar) != null) {
				parent.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			}
			ImageRequest imageRequest;
			// Resize hints are added only when both sides are positive; e.g. 0x480 or null
			// dimensions fall through to a full-size decode.
			if (imageDimensions != null && imageDimensions.getHeight() > 0 && imageDimensions.getWidth() > 0) {
				imageRequest = ImageRequestBuilder
						.newBuilderWithSource(uri)
						.setAutoRotateEnabled(true)
						.setResizeOptions(new ResizeOptions(imageDimensions.getWidth(), imageDimensions.getHeight()))
						.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
						.setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
						.build();
			} else {
				// Same request minus ResizeOptions, so the image decodes at its own size.
				imageRequest = ImageRequestBuilder
						.newBuilderWithSource(uri)
						.setAutoRotateEnabled(true)
						.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
						.setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
						.build();
			}

			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setOldController(imageView.getController())
					.setImageRequest(imageRequest)
					.build();
			imageView.setController(controller);
		}
	}

	/**
	 * Loads a local drawable resource id through Fresco with the same request settings as the URL
	 * overloads.
	 */
	public static void setUrlDrawable(final SimpleDraweeView imageView,
	                                  int id,
	                                  ImageDimensions imageDimensions) {
		if(imageView != null) {
			if (((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar) != null) {
				((ViewGroup) imageView.getParent()).findViewById(R.id.progress_bar).setVisibility(View.GONE);
			}
			ImageRequest imageRequest;
			// Only null is checked here, so zero or negative dimensions still reach ResizeOptions.
			if (imageDimensions != null) {
				imageRequest = ImageRequestBuilder
						.newBuilderWithResourceId(id)
						.setAutoRotateEnabled(true)
						.setResizeOptions(new ResizeOptions(imageDimensions.getWidth(), imageDimensions.getHeight()))
						.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
						.setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
						.build();
			} else {
				imageRequest = ImageRequestBuilder
						.newBuilderWithResourceId(id)
						.setAutoRotateEnabled(true)
						.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
						.setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
						.build();
			}
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setOldController(imageView.getController())
					.setImageRequest(imageRequest)
					.build();
			imageView.setController(controller);
		}
	}

	/**
	 * Public entry for callers holding a Context; delegates to the Resources-based builder.
	 */
	public static String getImageUrl(Context context,
	                                 Image image,
	                                 String defaultImagePath,
	                                 int imageSize) {
		return getImageUrl(context.getResources(), image, defaultImagePath, imageSize);
	}

	/**
	 * Returns a URL string whose path comes from the image's uri for imageSize, falling back to
	 * the sized placeholder path. Example: image null, placeholder COMIC_PLACEHOLDER,
	 * IMAGE_TYPE_FULL gives path "/comicfan/placeholder/comic-large.png" appended to the fixed
	 * host prefix.
	 */
	private static String getImageUrl(Resources resources,
	                                  Image image,
	                                  String defaultImagePath,
	                                  int imageSize) {
		String imagePath;
		String remoteImagePath = null;
		String defaultImage;
		// First pass: derive the placeholder path for the size. String.replace changes every
		// ".png" occurrence, and a path without ".png" passes through unchanged.
		switch (imageSize) {
			case IMAGE_TYPE_THUMBNAIL:
				// Null or empty placeholder leaves imagePath null; if the remote uri is also
				// empty, concatenating null below yields the text "null" in the URL.
				if (defaultImagePath == null || defaultImagePath.isEmpty()) {
					imagePath = null;
				} else {
					imagePath = defaultImagePath.replace(".png", "-small.png");
				}
				break;
			case IMAGE_TYPE_MAIN:
				if (defaultImagePath == null || defaultImagePath.isEmpty()) {
					imagePath = null;
				} else {
					imagePath = defaultImagePath.replace(".png", "-main.png");
				}
				break;
			case IMAGE_TYPE_FULL:
				if (defaultImagePath == null || defaultImagePath.isEmpty()) {
					imagePath = null;
				} else {
					imagePath = defaultImagePath.replace(".png", "-large.png");
				}
				break;
			case IMAGE_TYPE_XLARGE:
				if (defaultImagePath == null || defaultImagePath.isEmpty()) {
					imagePath = null;
				} else {
					imagePath = defaultImagePath.replace(".png", "-xlarge.png");
				}
				break;
			// Unknown size codes get the "-main" placeholder, matching IMAGE_TYPE_MAIN.
			default:
				if (defaultImagePath == null || defaultImagePath.isEmpty()) {
					imagePath = null;
				} else {
					imagePath = defaultImagePath.replace(".png", "-main.png");
				}
				break;
		}
		// Second pass: pick the remote uri. IMAGE_TYPE_XLARGE and unknown codes fall into default
		// and use the main uri, though XLARGE's placeholder is the "-xlarge" file.
		if (image != null) {
			switch (imageSize) {
				// Thumbnails depend on the screen size bucket, e.g. the small uri on a normal
				// phone and the main uri on a tablet.
				case IMAGE_TYPE_THUMBNAIL:
					remoteImagePath = getThumbnailUriByScreenSize(resources, image);
					break;
				case IMAGE_TYPE_MAIN:
					remoteImagePath = image.getMainUri();
					break;
				// Full size takes the largest non-empty uri the image carries.
				case IMAGE_TYPE_FULL:
					remoteImagePath = getLargestImage(image);
					break;
				default:
					remoteImagePath = image.getMainUri();
					break;
			}
		}
		// Fall back to the placeholder path when the image has no usable uri
		if (remoteImagePath != null && !remoteImagePath.isEmpty()) {
			// Remote uris are treated as paths relative to the same fixed prefix as placeholders,
			// so they must start with "/".
			defaultImage = "http://images.example" + remoteImagePath;
		} else {
			defaultImage = "http://images.example" + imagePath;
		}

		return defaultImage;
	}

	/**
	 * Picks the first non-empty uri in the order xlarge, large, main, small; returns null if all
	 * are null or empty, which makes getImageUrl use the placeholder.
	 */
	private static String getLargestImage(Image image) {
		String remoteImage = null;
		if (image != null) {
			if (image.getXlargeUri() != null &&
					!image.getXlargeUri().isEmpty()) {
				remoteImage = image.getXlargeUri();
			} else if (image.getLargeUri() != null &&
					!image.getLargeUri().isEmpty()) {
				remoteImage = image.getLargeUri();
			} else if (image.getMainUri() != null &&
					!image.getMainUri().isEmpty()) {
				remoteImage = image.getMainUri();
			} else if (image.getSmallUri() != null &&
					!image.getSmallUri().isEmpty()) {
				remoteImage = image.getSmallUri();
			}
		}
		return remoteImage;
	}

	/**
	 * Maps the screen size bucket to a uri: SMALL and NORMAL (or undefined) give the small uri,
	 * LARGE and XLARGE the main uri. The chosen uri may itself be null, in which case the caller
	 * falls back to the placeholder.
	 */
	private static String getThumbnailUriByScreenSize(Resources resources,
	                                                  Image image) {
		String imagePath;
		// Masking keeps only the size bits of screenLayout, dropping the long/layout-direction
		// flags packed into the same int.
		int screenLayout = resources.getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenLayout) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				imagePath = image.getSmallUri();
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				imagePath = image.getMainUri();
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				imagePath = image.getMainUri();
				break;
			default:
				imagePath = image.getSmallUri();
		}
		return imagePath;
	}

	/**
	 * Encodes a bitmap as a Base64 JPEG string, or returns null for a null bitmap.
	 */
	public static String convertBitmapToBase64(Bitmap imageBitmap) {
		String encodedImage;
		if (imageBitmap != null) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Quality 100 is the least lossy JPEG setting; JPEG has no alpha channel, so
			// transparency is not kept.
			imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
			byte[] byteArrayImage = byteArrayOutputStream.toByteArray();

			// Base64.DEFAULT inserts line breaks into long output; consumers must accept or strip
			// them.
			encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
			return encodedImage;
		}
		return null;
	}

	/**
	 * Maps an ApiResult's type label to its placeholder path; unknown labels or a null apiResult
	 * give null, which leaves getImageUrl with no fallback. getType() must be non-null, since
	 * equals is called on it.
	 */
	public static String getPlaceholder(ApiResult apiResult) {
		String placeHolder = null;
		if (apiResult != null) {
			if (apiResult.getType().equals("Character")) {
				placeHolder = CHARACTER_PLACEHOLDER;
			} else if (apiResult.getType().equals("Comic Series")) {
				placeHolder = COMIC_PLACEHOLDER;
			} else if (apiResult.getType().equals("Movie")) {
				placeHolder = MOVIE_POSTER_PLACEHOLDER;
			} else if (apiResult.getType().equals("Team")) {
				placeHolder = TEAM_PLACEHOLDER;
			} else if (apiResult.getType().equals("TV Show")) {
				placeHolder = TV_BANNER_PLACEHOLDER;
			} else if (apiResult.getType().equals("Game")) {
				placeHolder = GAME_PLACEHOLDER;
			}
		}
		return placeHolder;
	}

	/**
	 * Returns the number of grid columns: for imageOrientation 0, 6 on landscape when getDevice
	 * returns above 0, 5 on landscape when it returns 0, else 3; for 1, 4, 3 or 2 likewise. Any
	 * other orientation gives 0.
	 */
	public static int getGridSpan(Context context, int imageOrientation) {
		int availableWidthInPx = ComicFanUtil.getAvailableWidthInPx(context);
		int columns;
		int device = ComicFanUtil.getDevice(context.getResources());
		int orientation = context.getResources().getConfiguration().orientation;
		if (imageOrientation == 0 && orientation == Configuration.ORIENTATION_LANDSCAPE && device > 0) {
			// The integer expression w / (w / n) is usually n but can differ: w = 1000, n = 6
			// gives 1000 / 166 = 6, while a width below n divides by zero. Math.ceil receives an
			// already truncated int, so it changes nothing.
			columns = (int) Math.ceil(availableWidthInPx / (availableWidthInPx / 6));
		} else if (imageOrientation == 0 && orientation == Configuration.ORIENTATION_LANDSCAPE && device == 0) {
			columns = (int) Math.ceil(availableWidthInPx / (availableWidthInPx / 5));
		} else if (imageOrientation == 0) {
			columns = (int) Math.ceil(availableWidthInPx / (availableWidthInPx / 3));

		} else if (imageOrientation == 1 && orientation == Configuration.ORIENTATION_LANDSCAPE && device > 0) {
			columns = (int) Math.ceil(availableWidthInPx / (availableWidthInPx / 4));
		} else if (imageOrientation == 1 && orientation == Configuration.ORIENTATION_LANDSCAPE && device == 0) {
			columns = (int) Math.ceil(availableWidthInPx / (availableWidthInPx / 3));
		} else if (imageOrientation == 1) {
			columns = (int) Math.ceil(availableWidthInPx / (availableWidthInPx / 2));
		} else {
			columns = 0;
		}
		return columns;
	}

	/**
	 * Cell size from the grid span: width is the available width split evenly, height follows a
	 * 3:4 (orientation 0) or roughly 4:3 (otherwise) shape. Example: 1080 px, span 3, orientation
	 * 0 gives 360 x 480; span 2, orientation 1 gives 540 x 406.
	 */
	public static ImageDimensions getImageDimensions(Context context, int imageOrientation) {
		int gridSpan = ImageUtil.getGridSpan(context, imageOrientation);
		ImageDimensions imageDimensions = new ImageDimensions();
		int availableWidthInPx = ComicFanUtil.getAvailableWidthInPx(context);
		int width = availableWidthInPx / gridSpan;
		int height;
		if (imageOrientation == 0) {
			height = (int) (width / 0.75f);
		} else {
			height = (int) (width / 1.33f);
		}
		imageDimensions.setWidth(width);
		imageDimensions.setHeight(height);
		return imageDimensions;
	}

	/**
	 * Computes target sizes for layout variant type (0 to 4) and image orientation, scaled by
	 * density and then passed through convertPixelsToDp. Types outside 0 to 4 leave width and
	 * height 0.
	 */
	public static ImageDimensions getImageDimensions(Resources resources, int type, int
			orientation) {
		int width = 0;
		int height = 0;
		ImageDimensions imageDimensions;
		int availableWidthInPx = ComicFanUtil.getAvailableWidthInPx(ComicfanApplication.getAppContext());
		// density is the display's scale factor over 160 dpi, e.g. 3.0 on an xxhdpi screen, and
		// multiplies every width below.
		float deviceDensity = resources.getDisplayMetrics().density;
		switch (type) {
			// Type 0 is a fixed 360 x 480 portrait box, swapped to 480 x 360 for any orientation
			// other than 0.
			case 0:
				width = (int) (360 * deviceDensity);
				height = (int) (480 * deviceDensity);
				if (orientation != 0) {
					height = (int) (360 * deviceDensity);
					width = (int) (480 * deviceDensity);
				}
				break;
			// Type 1 splits the available width into 3 (portrait, orientation 0), 2, 5 or 3
			// columns minus 5dp gutters, then scales by 90%. Example with width 1080, dp5 = 15,
			// density 3: (1080 - 30) / 3 = 350, times 3 times 0.9 = 945 wide, 945 / 0.75 = 1260
			// tall.
			case 1:
				int dp5 = ComicFanUtil.convertDpToPixels(5, resources);
				// Only PORTRAIT and LANDSCAPE screen orientations are matched; an undefined
				// orientation, or an image orientation other than 0 or 1, leaves width and height
				// at 0.
				if (orientation == 0 && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					width = (int) (((availableWidthInPx - (2 * dp5)) / 3) * deviceDensity * 0.9f);
					height = (int) (width * (1 / 0.75f));
				} else if (orientation == 1 && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					width = (int) (((availableWidthInPx - (1 * dp5)) / 2) * deviceDensity * 0.9f);
					height = (int) (width * (1 / 1.33f));
				} else if (orientation == 0 && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					width = (int) (((availableWidthInPx - (2 * dp5)) / 5) * deviceDensity * 0.9f);
					height = (int) (width * (1 / 0.75f));
				} else if (orientation == 1 && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					width = (int) (((availableWidthInPx - (1 * dp5)) / 3) * deviceDensity * 0.9f);
					height = (int) (width * (1 / 1.33f));
				}
				break;
			// Type 2 first reserves 30dp of margin and, on a device code of 1 or more in
			// landscape, keeps 90% of the rest; the column split then matches type 1 without the
			// extra 0.9 factor.
			case 2:
				int dp = 0;
				if(ComicFanUtil.getDevice(resources) >= 1 && resources.getConfiguration().orientation
						== Configuration.ORIENTATION_LANDSCAPE) {
					dp = (int)((availableWidthInPx - ComicFanUtil.convertDpToPixels(30, resources)) * 0.9f);
				} else {
					dp = availableWidthInPx - ComicFanUtil.convertDpToPixels(30, resources);
				}
				int dp5_1 = ComicFanUtil.convertDpToPixels(5, resources);
				if (orientation == 0 && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					width = (int) (((dp - (2 * dp5_1)) / 3) * deviceDensity);
					height = (int) (width * (1 / 0.75f));
				} else if (orientation == 1 && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					width = (int) (((dp - (1 * dp5_1)) / 2) * deviceDensity);
					height = (int) (width * (1 / 1.33f));
				} else if (orientation == 0 && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					width = (int) (((dp - (2 * dp5_1)) / 5) * deviceDensity);
					height = (int) (width * (1 / 0.75f));
				} else if (orientation == 1 && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					width = (int) (((dp - (1 * dp5_1)) / 3) * deviceDensity);
					height = (int) (width * (1 / 1.33f));
				}
				break;
			// Type 3 uses the same margins as type 2 with denser grids: 4, 3, 6 or 5 columns and
			// one fewer gutter than columns.
			case 3:
				int dp2 = 0;
				if(ComicFanUtil.getDevice(resources) >= 1 && resources.getConfiguration().orientation
						== Configuration.ORIENTATION_LANDSCAPE) {
					dp2 = (int)((availableWidthInPx - ComicFanUtil.convertDpToPixels(30, resources)) * 0.9f);
				} else {
					dp2 = availableWidthInPx - ComicFanUtil.convertDpToPixels(30, resources);
				}
				int dp5_2 = ComicFanUtil.convertDpToPixels(5, resources);
				if (orientation == 0 && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Example with dp2 = 1050, dp5_2 = 15, density 3: (1050 - 45) / 4 = 251
					// (integer division), times 3 = 753 wide, 753 / 0.75 = 1004 tall.
					width = (int) (((dp2 - (3 * dp5_2)) / 4) * deviceDensity);
					height = (int) (width * (1 / 0.75f));
				} else if (orientation == 1 && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					width = (int) (((dp2 - (2 * dp5_2)) / 3) * deviceDensity);
					height = (int) (width * (1 / 1.33f));
				} else if (orientation == 0 && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					width = (int) (((dp2 - (3 * dp5_2)) / 6) * deviceDensity);
					height = (int) (width * (1 / 0.75f));
				} else if (orientation == 1 && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					width = (int) (((dp2 - (2 * dp5_2)) / 5) * deviceDensity);
					height = (int) (width * (1 / 1.33f));
				}
				break;
			// Type 4 reserves 20dp instead of 30dp and uses type 1's column counts with no 90%
			// scaling.
			case 4:
				int dp3 = availableWidthInPx - ComicFanUtil.convertDpToPixels(20, resources);
				int dp5_3 = ComicFanUtil.convertDpToPixels(5, resources);
				if (orientation == 0 && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					width = (int) (((dp3 - (2 * dp5_3)) / 3) * deviceDensity);
					height = (int) (width * (1 / 0.75f));
				} else if (orientation == 1 && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					width = (int) (((dp3 - (1 * dp5_3)) / 2) * deviceDensity);
					height = (int) (width * (1 / 1.33f));
				} else if (orientation == 0 && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					width = (int) (((dp3 - (2 * dp5_3)) / 5) * deviceDensity);
					height = (int) (width * (1 / 0.75f));
				} else if (orientation == 1 && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					width = (int) (((dp3 - (1 * dp5_3)) / 3) * deviceDensity);
					height = (int) (width * (1 / 1.33f));
				}
				break;
		}

		// Both sides are converted after the switch, so every type, including the zero default,
		// goes through the same convertPixelsToDp step.
		width = ComicFanUtil.convertPixelsToDp(width, resources);
		height = ComicFanUtil.convertPixelsToDp(height, resources);
		imageDimensions = new ImageDimensions();
		imageDimensions.setWidth(width);
		imageDimensions.setHeight(height);
		return imageDimensions;
	}
}
