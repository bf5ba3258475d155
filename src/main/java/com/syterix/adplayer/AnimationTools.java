/*
 * Builds view transitions for sliding in and out along each axis, plus a scale-and-rotate pair.
 * Each factory returns a new AnimationSet with one shared interpolator and a 500 ms duration,
 * pairing movement with a fade between full and half opacity. Offsets are fractions of the view's
 * own size. No fillAfter is set, so a view snaps back to its own position and alpha once a set
 * ends.
 */
package com.syterix.adplayer;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationTools {

	/** 
	 * Left in. 
	 */
	public static AnimationSet leftInAnimation() {
		AnimationSet leftinSet = new AnimationSet(true);     
		// X runs from one width to the right of the view's place back to its place, so the view
		// enters moving leftward.
		TranslateAnimation leftInAnimation = new TranslateAnimation(     
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,     
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,     
				0.0f     
				);    
		// Opacity rises from half to full during the slide. The out variants fade the other way.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		leftinSet.addAnimation(leftInAnimation);
		leftinSet.addAnimation(alphaAnimation);
		// A duration set on the group applies to every child animation.
		leftinSet.setDuration(500);
		return leftinSet;
	}

	/** 
	 *Left out. 
	 */
	public static AnimationSet leftOutAnimation() {
		AnimationSet leftoutSet = new AnimationSet(true);   
		// X runs from the view's place to one width to the left, so the view leaves toward the
		// left.
		TranslateAnimation leftOutAnimation = new TranslateAnimation(     
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,     
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,     
				Animation.RELATIVE_TO_SELF, 0.0f     
				);    
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
		leftoutSet.addAnimation(leftOutAnimation);
		leftoutSet.addAnimation(alphaAnimation);
		leftoutSet.setDuration(500);
		return leftoutSet;
	}
	/** 
	 * Right in. 
	 */
	public static AnimationSet rightInAnimation() {
		AnimationSet rightinSet = new AnimationSet(true);   
		// X starts one width to the left and ends in place, so the view enters moving rightward.
		TranslateAnimation rightinRecodeAnimation = new TranslateAnimation(     
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,     
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,     
				Animation.RELATIVE_TO_SELF, 0.0f     
				);    
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		rightinSet.addAnimation(rightinRecodeAnimation);
		rightinSet.addAnimation(alphaAnimation);
		rightinSet.setDuration(500);
		return rightinSet;
	}

	/** 
	 *Right out. 
	 */
	public static AnimationSet rightOutAnimation() {
		AnimationSet rightoutSet = new AnimationSet(true);
		// X moves from the view's place to one width to the right, so the view leaves toward the
		// right.
		TranslateAnimation rightOutAnimation = new TranslateAnimation(     
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,     
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,     
				Animation.RELATIVE_TO_SELF, 0.0f     
				);  
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
		rightoutSet.addAnimation(rightOutAnimation);
		rightoutSet.addAnimation(alphaAnimation);
		rightoutSet.setDuration(500);
		return rightoutSet;
	}

	/** 
	 * Up in. 
	 */
	public static AnimationSet upInAnimation() {
		AnimationSet upinSet = new AnimationSet(true);
		// Y starts one height below and ends in place, so the view rises in from below.
		TranslateAnimation upinAnimation = new TranslateAnimation(     
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,     
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,     
				Animation.RELATIVE_TO_SELF, 0.0f     
				);          
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		upinSet.addAnimation(upinAnimation);
		upinSet.addAnimation(alphaAnimation);
		upinSet.setDuration(500);
		return upinSet;
	}

	/** 
	 *Up out. 
	 */
	public static AnimationSet upOutAnimation() {
		AnimationSet upoutSet = new AnimationSet(true);
		// Y moves from the view's place to one height above, so the view leaves upward.
		TranslateAnimation upoutAnimation = new TranslateAnimation(     
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,     
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,     
				Animation.RELATIVE_TO_SELF, -1.0f     
				);  
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
		upoutSet.addAnimation(upoutAnimation);
		upoutSet.addAnimation(alphaAnimation);
		upoutSet.setDuration(500);

		return upoutSet;
	}

	/** 
	 * Down in.
	 */
	public static AnimationSet downInAnimation() {
		AnimationSet downSet = new AnimationSet(true);
		// Y starts one height above and ends in place, so the view drops into position.
		TranslateAnimation downinAnimation = new TranslateAnimation(     
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,     
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,     
				Animation.RELATIVE_TO_SELF, 0.0f     
				); 
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		downSet.addAnimation(downinAnimation);
		downSet.addAnimation(alphaAnimation);
		downSet.setDuration(500);
		return downSet;
	}

	/** 
	 *Down out.
	 */
	public static AnimationSet downOutAnimation() {
		AnimationSet downoutSet = new AnimationSet(true);
		// Y moves from the view's place to one height below, so the view leaves downward.
		TranslateAnimation downoutAnimation = new TranslateAnimation(     
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,     
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,     
				Animation.RELATIVE_TO_SELF, 1.0f     
				); 
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
		downoutSet.addAnimation(downoutAnimation);
		downoutSet.addAnimation(alphaAnimation);
		downoutSet.setDuration(500);
		return downoutSet;
	}


	
	public static AnimationSet rotateInAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// The view shrinks from double size to normal while turning from 90 to 0 degrees, both
		// about its center.
		ScaleAnimation ScaleAnimation_s = new ScaleAnimation( 2f, 1f, 2f, 1f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		RotateAnimation RotateAnimation_y = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		animationSet.addAnimation(ScaleAnimation_s);
		animationSet.addAnimation(RotateAnimation_y);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(500);
		return animationSet;
	}
	
	public static AnimationSet rotateOutAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// The view shrinks from normal to half size while turning from 0 to -90 degrees about its
		// center. Alpha ends at 0.5, not 0.
		ScaleAnimation ScaleAnimation_s = new ScaleAnimation( 1.0f, 0.5f, 1.0f, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		RotateAnimation RotateAnimation_y = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
		animationSet.addAnimation(ScaleAnimation_s);
		animationSet.addAnimation(RotateAnimation_y);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(500);
		return animationSet;
	}
}
