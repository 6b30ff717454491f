package math;

import com.badlogic.gdx.math.Interpolation;

public class Easing {
    /** Cards flying to the found pile. */
    public static final Interpolation collect = Interpolation.pow2Out;
    /** Dialogs sliding in and out. */
    public static final Interpolation slide = Interpolation.swingOut;
    /** Stock piles moving into place. */
    public static final Interpolation deal = Interpolation.sineOut;
}
