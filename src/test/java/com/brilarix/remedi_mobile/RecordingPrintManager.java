package com.brilarix.remedi_mobile;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The print framework as a test sees it (Robolectric has no print spooler): print() makes a
 * queued print job with the name, document adapter and attributes the app gave, and
 * getPrintJobs() lists the jobs made through this PrintManager. Use with
 * {@code @Config(shadows = RecordingPrintManager.class)}.
 */
@Implements(PrintManager.class)
public class RecordingPrintManager {

    @RealObject
    private PrintManager realManager;

    private final List<PrintJob> jobs = new ArrayList<>();
    private final List<PrintJobInfo> infos = new ArrayList<>();
    private final List<PrintDocumentAdapter> adapters = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        PrintJobInfo info = new PrintJobInfo();
        info.setId(new PrintJobId());
        info.setLabel(printJobName);
        info.setAttributes(attributes);
        info.setState(PrintJobInfo.STATE_QUEUED);
        PrintJob job = ReflectionHelpers.callConstructor(PrintJob.class,
                ClassParameter.from(PrintJobInfo.class, info), ClassParameter.from(PrintManager.class, realManager));
        jobs.add(job);
        infos.add(info);
        adapters.add(documentAdapter);
        return job;
    }

    @Implementation
    protected PrintJobInfo getPrintJobInfo(PrintJobId printJobId) {
        for (PrintJobInfo info : infos) {
            if (info.getId().equals(printJobId)) {
                return info;
            }
        }
        return null;
    }

    @Implementation
    protected List<PrintJob> getPrintJobs() {
        return new ArrayList<>(jobs);
    }

    /** The document adapter the app handed over with each job, in order. */
    public List<PrintDocumentAdapter> adapters() {
        return adapters;
    }
}
