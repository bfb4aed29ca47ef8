/* Stand-in for ACRA's ReportingInteractionMode: how a crash report would be announced. */
package org.acra;

public enum ReportingInteractionMode {
    SILENT, TOAST, NOTIFICATION, DIALOG
}
