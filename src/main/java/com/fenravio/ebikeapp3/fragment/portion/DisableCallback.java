package com.fenravio.ebikeapp3.fragment.portion;

/**
 * Implemented by whoever must react to taps on disabled controls.
 */
public interface DisableCallback {
    /**
     * Called when the user taps something while it is disabled.
     */
    public void onTapWhileDisable();
}
