/*
 * A SurfaceView subclass adding nothing; its constructor only forwards the Context to SurfaceView.
 */
package com.syterix.mylibqrcode;

import android.content.Context;
import android.view.SurfaceView;

public class QRCodeDiscriminateView extends SurfaceView{

	public QRCodeDiscriminateView(Context context) {
		super(context);
		
	}

}
