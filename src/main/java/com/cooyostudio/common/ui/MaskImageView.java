package com.cooyostudio.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the house banner layout (cooyo_banner1).
 */
public class MaskImageView extends ImageView {

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
