/* Stand-in for ACRA's ReportsCrashes annotation under its obfuscated name: a is the form key,
 * b the form URI, c the interaction mode and n the toast text resource. */
package org.acra.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.acra.ReportingInteractionMode;

@Retention(RetentionPolicy.RUNTIME)
public @interface a {
    String a();

    String b();

    ReportingInteractionMode c();

    int n();
}
