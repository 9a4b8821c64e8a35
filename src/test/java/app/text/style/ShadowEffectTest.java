/*
 * Checks that a ShadowEffect, configured through its public fields, places its offset by angle and
 * distance. Before the angle is set, a distance of 10 puts the offset along x; after the angle
 * becomes 90, both the offset and the shadow bounds move down by 10.
 */
package app.text.style;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shadow's offset and the bounds it takes follow its angle, distance and scale. */
@RunWith(RobolectricTestRunner.class)
public class ShadowEffectTest {

    @Test
    public void theOffsetFollowsAChangedAngle() {
        ShadowEffect shadow = new ShadowEffect();
        shadow.color = 0xFF000000;
        shadow.distance = 10;
        shadow.scale = 1;
        assertEquals(10f, shadow.getOffset().x, 1e-4f);
        shadow.angle = 90;
        assertEquals(10f, shadow.getOffset().y, 1e-4f);
        // The 20 by 20 rectangle starts at top 0, so its shadow's top lands at the y offset of 10.
        assertEquals(10f, shadow.getShadowBounds(new RectF(0, 0, 20, 20)).top, 1e-4f);
    }
}
