package com.tencent.pdfium;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for PDFAnnotation's native (the PDF engine, which is not part of this tree): a
 * Robolectric shadow, registered in robolectric.properties, that hands a committed annotation to
 * ShadowPDFium, which writes it into the page with Apache PDFBox.
 */
@Implements(value = PDFAnnotation.class, isInAndroidSdk = false)
public class ShadowPDFAnnotation {
    @RealObject
    private PDFAnnotation real;

    @Implementation
    protected void commit(long page) {
        ShadowPDFium.commit(real, page);
    }
}
