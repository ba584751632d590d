/*
 * Decodes images for the image loader: a URI starting with the thumb prefix is read as a numeric
 * media-store image id, and that image's mini thumbnail is fetched through the content resolver;
 * any other URI goes to the base decoder.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public class ThumbImageDecoder extends BaseImageDecoder {
	public static String URI_THUMB = "thumb://";
	private Context context;
	public ThumbImageDecoder(Context context, boolean loggingEnabled) {
		super(loggingEnabled);
		this.context = context;
	}

	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
		Bitmap thumb = null;
		String url = decodingInfo.getImageUri();
		if(url.startsWith(URI_THUMB)) {
			long id;
			try {
				id = Long.parseLong(url
						.substring(URI_THUMB.length()));
			} catch (NumberFormatException e) {
				return thumb;
			}
			
			thumb = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
		} else {
			thumb = super.decode(decodingInfo);
		}
		
		return thumb;
	}
	
}
