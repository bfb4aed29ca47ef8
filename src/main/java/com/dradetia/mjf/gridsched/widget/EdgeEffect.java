package com.dradetia.mjf.gridsched.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.dradetia.mjf.R;

/**
 * This class performs the graphical effect used at the edges of scrollable widgets
 * when the user scrolls beyond the content bounds.
 * <p></p>
 * EdgeEffect is stateful. Custom widgets using EdgeEffect should create an
 * instance for each edge that should show the effect, feed it input data using
 * the methods {@link #onAbsorb(int)}, {@link #onPull(float)}, and {@link #onRelease()},
 * and draw the effect using {@link #draw(Canvas)} in the widget's overridden
 * {@link AbsHListView#draw(Canvas)} method. If {@link #draw(Canvas)} returns true,
 * the widget should schedule another pass at {@link AbsHListView#invalidate()}
 * so the animation can advance.
 */
public class EdgeEffect {
	
	/**
	 * One of the STATE_ values; 0 is idle.
	 */
	private int state = 0;
	private float pullDistance;
	
	private final Rect bounds = new Rect();
	private final Drawable edgeDrawable;
	private final Drawable glowDrawable;
	private final int edgeHeight;
	private final int glowHeight;
	private final int glowWidth;
	private final int maxGlowHeight;
	private final int maxPullDistance;
	private final int edge;
	
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	
	private long startTimeMillis;
	/**
	 * Milliseconds; float so update divides without integer truncation.
	 */
	private float duration;
	
	private final Interpolator interpolator;
	
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_ABSORB = 2;
    private static final int STATE_RELEASE = 3;
    private static final int STATE_PULL_DECAY = 4;
	
	private float edgeAlpha;
	private float edgeScale;
	private float glowAlpha;
	private float glowScale;
	
	private float startEdgeAlpha;
	private float endEdgeAlpha;
	private float startEdgeScale;
	private float endEdgeScale;
	private float startGlowAlpha;
	private float endGlowAlpha;
	private float startGlowScale;
	private float endGlowScale;
	
	private final static int MAX_PULL_DISTANCE = 300;
	/**
	 * Construct a new EdgeEffect using the overscroll drawables from the context's resources.
	 * @param context context used to retrieve the drawables
	 * @param edge edge the effect belongs to, {@link #TOP} for the top edge
	 */
	public EdgeEffect(Context context, int edge) {

		Resources res = context.getResources();
        this.edgeDrawable = res.getDrawable(R.drawable.hlv_overscroll_edge);
        this.glowDrawable = res.getDrawable(R.drawable.hlv_overscroll_glow);
		this.edge = edge;

		edgeHeight = edgeDrawable.getIntrinsicHeight();
        glowHeight = glowDrawable.getIntrinsicHeight();
        glowWidth = glowDrawable.getIntrinsicWidth();
		// Glow height at scale 4 for the drawable's aspect, times 0.6, capped at 4 times its
		// height. Height 100, width 500: 100*4*100/500 = 80, *0.6 = 48.
		maxGlowHeight = (int)(Math.min((float) (glowHeight * 4f *  glowHeight / glowWidth) * .6f, glowHeight * 4f) + .5f);

        final float density = res.getDisplayMetrics().density;
        maxPullDistance = (int)(MAX_PULL_DISTANCE * density + .5f);

        interpolator = new DecelerateInterpolator();
	}
	
	/**
	 * Set the size of this edge effect in pixels.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Set the position of this edge effect in pixels. 
	 */
	public void setPosition(int x, int y) {
		offsetX = x;
		offsetY = y;
	}
	
	/**
	 * @return <code>true</code> if this EdgeEffect is finished and no further animation
	 * 		   will occur. Custom widgets using EdgeEffect should not draw the
	 * 		   effect if isFinished returns <code>true</code>.
	 */
	public boolean isFinished() {
		return state == STATE_IDLE;
	}
	
	/**
	 * Immediately finish the current animation.
	 * After this call {@link #isFinished()} will return <code>true</code>.
	 */
	public void finish() {
		state = STATE_IDLE;
	}
	
	/**
	 * A view should call this when content is pulled away from an edge by the user.
	 * This will update the state of the current visual effect and its associated animation.
	 */
	public void onPull(float deltaDistance) {

        final long now = AnimationUtils.currentAnimationTimeMillis();
        // While a decay is running, pull deltas are dropped until its duration has passed.
        if (state == STATE_PULL_DECAY && now - startTimeMillis < duration) {
            return;
        }

        if (state != STATE_PULL) {
            glowScale = 1f;
        }
        state = STATE_PULL;

        startTimeMillis = now;
        // Start and end values match below, so the pull holds steady 167 ms after the last onPull
        // before update starts decaying.
        duration = 167;

        // Accumulates across calls; only onRelease clears it.
        pullDistance += deltaDistance;
        float absDelta = Math.abs(pullDistance);
        // Alpha stays in [0.6, 1] and scale in [0.5, 1]: a total pull of 0.1 gives alpha 0.6 and
        // scale 0.7.
        edgeAlpha = startEdgeAlpha = Math.max(.6f, Math.min(absDelta, 1f));
		edgeScale = startEdgeScale = Math.max(.5f, Math.min(absDelta * 7f, 1f));
		glowAlpha = startGlowAlpha = Math.min(1f, glowAlpha + (Math.abs(deltaDistance) * 1.1f));
		float scale = Math.abs(deltaDistance);
        // A forward delta while the total pull is still behind zero shrinks the glow.
        if (deltaDistance > 0 && pullDistance < 0) {
            scale = -scale;
        }
		if (pullDistance == 0) {
			glowScale = 0;
		}
		// Clamped to [0, 4]: a delta of 0.05 on a scale of 1 gives 1.35.
		glowScale = startGlowScale = Math.min(4.f, Math.max(0, (scale * 7.f) + glowScale));
		endEdgeAlpha = edgeAlpha;
		endEdgeScale = edgeScale;
		endGlowAlpha = glowAlpha;
		endGlowScale = glowScale;
    }

    /**
	 * Call when the object is released after being pulled.
	 * This will begin the "decay" phase of the effect.
	 */
	public void onRelease() {
		// Cleared even when no pull was in progress.
		pullDistance = 0;
		
		// From idle or absorb, release changes nothing else.
		if (state != STATE_PULL && state != STATE_PULL_DECAY) {
			return;
		}

		state = STATE_RELEASE;
		startEdgeAlpha = edgeAlpha;
		startEdgeScale = edgeScale;
		
		startGlowAlpha = glowAlpha;
		startGlowScale = glowScale;
		
		endEdgeAlpha = 0f;
		endEdgeScale = 0f;
		endGlowAlpha = 0f;
		endGlowScale = 0f;
		
		startTimeMillis = AnimationUtils.currentAnimationTimeMillis();
		duration = 1000;
	}
	
	/**
	 * Call when the effect absorbs an impact at the given velocity.
	 * Used when a fling reaches the scroll boundary.
	 *
	 * <p>When using a {@link android.widget.Scroller Scroller} or {@link android.widget.OverScroller OverScroller},
	 * the method <code>getCurrVelocity</code> will provide a reasonable approximation
	 * to use here.</p>
	 * 
	 * @param velocity Velocity at impact in pixels per second.
	 */
	public void onAbsorb(int velocity) {
		state = STATE_ABSORB;
		// Speed is made at least 100 and loses its sign.
		velocity = Math.max(100, Math.abs(velocity));
		
		startTimeMillis = AnimationUtils.currentAnimationTimeMillis();
		// Milliseconds: a speed of 1000 gives 30.1.
		duration = 0.1f + (velocity * 0.03f);
		
		startEdgeAlpha = 0f;
		startEdgeScale = 0f;
		
		edgeScale = 0;
		startGlowAlpha = .5f;
		startGlowScale = 0f;
		
		// With a speed of at least 100, velocity * 8 is at least 800, so both ends here come out
		// as 1.
		endEdgeAlpha = Math.max(0, Math.min(velocity * 8, 1));
		endEdgeScale = Math.max(0.5f, Math.min(velocity * 8, 1f));
		
		// velocity / 100 is integer division: 150 gives 0.025 + 150*0.00015 = 0.0475; 2000 exceeds
		// the cap and gives 1.75.
		endGlowScale = Math.min(0.025f + (velocity / 100 * velocity * 0.00015f), 1.75f);
		// Never below the 0.5 start: 1000 gives 0.16, so 0.5; it reaches 1 at 6250.
		endGlowAlpha = Math.max(startGlowAlpha, Math.min(velocity * 16 * 1e-5f, 1f));
	}
	
	/**
	 * Draw into the provided canvas. Assumes that the canvas has been rotated
	 * accordingly and the size has been set. The effect will be drawn the full
	 * width of X=0 to X=width, beginning from Y=0 and extending to some factor <
	 * 1.f of height.
	 *
	 * @param canvas Canvas to draw into
	 * @return true if drawing should continue beyond this frame to continue the
	 * 		   animation
	 */
	public boolean draw(Canvas canvas) {

		boolean more = false;

        // Advances the animation first, which may also change state.
        update();

        int edgeBottom, edgeHeight;
        
        glowDrawable.setAlpha((int) (Math.max(0, Math.min(glowAlpha, 1)) * 255));
        // Same shape as maxGlowHeight but at the current scale and not rounded.
        edgeBottom = (int)Math.min((float) (glowHeight * glowScale *  glowHeight / glowWidth) * .6f, glowHeight * 4f);
        if (edge == TOP) {
            glowDrawable.setBounds(0, 0, width, (int) (edgeBottom));
        } else {
            glowDrawable.setBounds(0, 0, width, (int) (edgeBottom));
        }
        glowDrawable.draw(canvas);
        
        edgeDrawable.setAlpha((int) (Math.max(0, Math.min(edgeAlpha, 1)) * 255));
        edgeHeight = (int) (this.edgeHeight * edgeScale);
        if (edge == TOP) {
            edgeDrawable.setBounds(0, 0, width, (int) (edgeHeight));
        } else {
            edgeDrawable.setBounds(0, 0, width, (int) (edgeHeight));
        }
        edgeDrawable.draw(canvas);
        // A release also ends early once both heights truncate to zero.
        if (state == STATE_RELEASE && edgeBottom == 0 && edgeHeight == 0) {
            state = STATE_IDLE;
        }

		// True means the caller should invalidate and draw again.
		return state != STATE_IDLE || more;
	}

    public static final int TOP = 0;
	/**
	 * Return the area the effect covers at its set position; when flipped it
	 * lies above the position.
	 */
	public Rect getBounds(boolean flipped) {
		// Sized by the largest glow so it covers every frame. The same Rect is reused, so the next
		// call overwrites the result.
		bounds.set(0, 0, width, maxGlowHeight);
		
        bounds.offset(offsetX, offsetY - (flipped ? maxGlowHeight :0));
		
		return bounds;
	}
	
	/**
	 * Update the current frame of the animation
	 */
	private void update() {
		final long time = AnimationUtils.currentAnimationTimeMillis();
		// Progress through the current segment, capped at 1.
		final float t = Math.min((float) (time-startTimeMillis)/duration, 1.f);
		
		final float interp = interpolator.getInterpolation(t);
		edgeAlpha = startEdgeAlpha + (endEdgeAlpha - startEdgeAlpha) * interp;
		edgeScale = startEdgeScale + (endEdgeScale - startEdgeScale) * interp;
		glowAlpha = startGlowAlpha + (endGlowAlpha - startGlowAlpha) * interp;
		glowScale = startGlowScale + (endGlowScale - startGlowScale) * interp;
		
		// State moves on only once the current segment has finished.
		if (t < 0.999f) return;
		
		switch (state) {
			// A finished absorb fades from its current values to zero over one second.
			case STATE_ABSORB:
				
				state = STATE_RELEASE;
				startTimeMillis = AnimationUtils.currentAnimationTimeMillis();
				duration = 1000;
				
				startEdgeAlpha = edgeAlpha;
				startEdgeScale = edgeScale;
				
				startGlowAlpha = glowAlpha;
				startGlowScale = glowScale;
				
				endEdgeAlpha = 0f;
				endEdgeScale = 0f;
				endGlowAlpha = 0f;
				endGlowScale = 0f;
				
				break;
			case STATE_RELEASE:
				state = STATE_IDLE;
				break;
			// A pull left alone past its hold time decays to zero over one second.
			case STATE_PULL:
				state = STATE_PULL_DECAY;
				startTimeMillis = AnimationUtils.currentAnimationTimeMillis();
				duration = 1000;
				
				startEdgeAlpha = edgeAlpha;
				startEdgeScale = edgeScale;
				
				startGlowAlpha = glowAlpha;
				startGlowScale = glowScale;
				
				endEdgeAlpha = 0f;
				endEdgeScale = 0f;
				endGlowAlpha = 0f;
				endGlowScale = 0f;
				
				break;
			// The start time is left as it was, so the next update finds the release done and goes
			// idle.
			case STATE_PULL_DECAY:
				state = STATE_RELEASE;
				
				float f = endGlowScale == 0 ? Float.MAX_VALUE :(1.0f / (endGlowScale * endGlowScale));
				edgeScale = f * (interp * (endEdgeScale - startEdgeScale)) + startEdgeScale;
				break;
		}
	}

}
