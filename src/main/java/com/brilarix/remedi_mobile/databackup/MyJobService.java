/*
 * Copies the app's remedi_nova.db database file to DataBasePW/Remedi_NovaDbBackup.db under the
 * app's external files directory when the job scheduler runs this service. onStartJob calls
 * TestExport, which asks findBackupPath for the folder, creates it and copies the file through NIO
 * channels. exportDatabse performs the same copy without creating the folder. The whole copy
 * finishes before onStartJob returns.
 */
package com.brilarix.remedi_mobile.databackup;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class MyJobService extends JobService {

    private static final String TAG = "JobSchedulerService";

    private static final String DATABASE_NAME = "remedi_nova.db";



    @Override
    public boolean onStartJob(JobParameters params) {

        Log.i(TAG, "onStartJob: in service class");
        TestExport(DATABASE_NAME);

        // The copy has already finished on this thread, so the job is reported done with no
        // reschedule, and returning false tells the scheduler no work continues in the background.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob: in service class");
        // Returning false means an interrupted run is not retried.
        return false;
    }






    public void exportDatabse(String databaseName) {
        try {
            File data = Environment.getDataDirectory();
            // With getDataDirectory() as /data and a package named p, the path resolves to
            // /data/data/p/databases/remedi_nova.db, because java.io.File collapses the doubled
            // slashes.
            String currentDBPath = "//data//" + getPackageName() + "//databases//" + databaseName;
            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(findBackupPath() , "Remedi_NovaDbBackup.db");
            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

            }
        } catch (Exception e) {

            Log.d("DbBackup" , "in file export db exception " + e.getMessage());
        }
    }



    public String findBackupPath() {

        Log.d("DbBackup", "in service class state of sd card is " + Environment.getExternalStorageState());
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Boolean isSDSupportedDevice = Environment.isExternalStorageRemovable();
        Log.d("DbBackup" , "in job service class is sd supported device " + isSDSupportedDevice);

        // Only the app-specific external directory is returned; the two storage checks above only
        // feed the log.
        return getExternalFilesDir(null) + File.separator + "DataBasePW";
    }




    public void TestExport(String databaseName){

        try {

            File data = Environment.getDataDirectory();

            String currentDBPath = "//data//" + getPackageName() + "//databases//" + databaseName;

            File currentDB = new File(data, currentDBPath);

            String exportPath = findBackupPath();
            File file = new File(exportPath);
            // FileOutputStream cannot create missing parent folders, so the directory is made
            // first.
            if(!file.exists()){
                file.mkdirs();
            }

            String backupPath = exportPath + "//" + "Remedi_NovaDbBackup.db";

            File backUpDB = new File(backupPath);
            // If the database does not exist yet nothing is written; otherwise any earlier backup
            // is truncated and replaced by copying src.size() bytes from position 0.
            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backUpDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }

        }catch (Exception e){

            Log.d("DbBackup" , "in file export db exception " + e.getMessage());

        }

    }

}
