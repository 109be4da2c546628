/*
 * Stand-in for com.williamww:silky-signature's SignaturePad, which no registry here serves. It hands
 * the pad's work (strokes, pen colour, clear, the transparent bitmap) on to
 * com.github.gcacace:signature-pad's SignaturePad.
 */
package com.williamww.silkysignature.views;

import android.content.Context;
import android.util.AttributeSet;

public class SignaturePad extends com.github.gcacace.signaturepad.views.SignaturePad {
    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
