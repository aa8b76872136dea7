/*
 * Splits one ECG reading, a '~'-separated string of hexadecimal values, into twelve short arrays
 * and passes them with a pulse rate to an OnECGReadingListener. The constructor only stores its
 * inputs and builds the path for the internal-storage copy. calculateECGData does the work: it
 * saves the raw string with writeToFile, parses it into number, then walks number with shared
 * counters to fill the lead arrays. The counters and lead indexes are instance fields that start
 * at zero and are never reset, so each instance handles one reading in one call. Two further
 * writers keep their streams open across calls.
 */
package com.brilarix.libble;

import android.content.Context;
import android.os.Environment;

import com.brilarix.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ECGProcessData {

    private static final String TAG = ECGProcessData.class.getSimpleName();
    /**
     * Taken from the first parsed value of the reading; it stays 0 if nothing is parsed.
     */
    private short pulseRate = 0;
    private String ecgData;
    private String serviceError;
    private String leadsMissing;
    /**
     * Tokens of ecgData split on '~'; the first and last tokens are skipped when parsing.
     */
    private String[] signalDataArr;
    /**
     * Aligned with signalDataArr: index 0 and the last index stay 0 and are never read, so
     * number.length - 2 is the count of real values.
     */
    private short[] number;
    /**
     * Sized in calculateECGData to 1250 or 625 entries each, and filled in the declared order from
     * lead1List through v6List.
     */
    private short[] lead1List;
    private short[] lead2List;
    private short[] lead3List;
    private short[] avrList;
    private short[] avlList;
    private short[] avfList;
    private short[] v1List;
    private short[] v2List;
    private short[] v3List;
    private short[] v4List;
    private short[] v5List;
    private short[] v6List;

    /**
     * packNumber counts blocks of 492 values. devident is how many consecutive values of a block
     * go to each lead: 41 normally, and smaller for the last block.
     */
    private int packNumber = 0, devident = 0;

    /**
     * Before each check, counter equals the 1-based number of the current sample. times is the
     * sample number that starts the next block: 493, then 985, and so on. numberOfSamples counts
     * every value except the pulse rate.
     */
    private long times = 1, counter = 0, numberOfSamples = 0;


    /**
     * Position inside the current block, reset to 0 at each block start; getLead / devident picks
     * the lead, from 0 to 11.
     */
    private int getLead = 0;
    /**
     * Next write index into each lead array; each one advances only when its lead receives a
     * value.
     */
    private int l1 = 0;
    private int l2 = 0;
    private int l3 = 0;
    private int avr = 0;
    private int avf = 0;
    private int avl = 0;
    private int v1 = 0;
    private int v2 = 0;
    private int v3 = 0;
    private int v4 = 0;
    private int v5 = 0;
    private int v6 = 0;
    private short[] finalList = new short[1250];
    private Context context;
    private PrintWriter out = null;
    private File file = null;
    private String LoggerFile2;

    /**
     * Unlike out, out1 and out2 stay open after writing, so later calls add lines through the same
     * writer.
     */
    private PrintWriter out1 = null;
    private File file1 = null;
    private String LoggerFile = Environment.getExternalStorageDirectory().toString() + File.separator + "Ecg_split.txt";

    private PrintWriter out2 = null;
    private File file2 = null;
    public String LoggerFile3 = Environment.getExternalStorageDirectory().toString() + File.separator + "Ecg_leads.txt";


    /**
     * Its rows point at the lead arrays themselves, and it is built only when exactly 15000
     * samples were read.
     */
    private short[][] Ecg_data;
    private BLEMeasureParameter.OnECGReadingListener ecgListener;

    /**
     * The copy path comes from context.getFilesDir(), so context must be non-null or construction
     * throws.
     */
    public ECGProcessData(Context context, BLEMeasureParameter.OnECGReadingListener ecgListener, String ecgData, String serviceErrorOccurred, String leadsMissing) {
        this.context = context;
        this.LoggerFile2 = context.getFilesDir().toString() + File.separator + "Ecg_saved.txt";
        this.ecgData = ecgData;
        this.ecgListener = ecgListener;
        this.serviceError = serviceErrorOccurred;
        this.leadsMissing = leadsMissing;

    }

    /**
     * Does nothing when ecgData is null. If any inner token is not hexadecimal, it returns before
     * calling the listener. Otherwise it calls ecgListener once with the pulse rate and twelve
     * lead arrays.
     */
    public void calculateECGData() {
        if (ecgData != null) {
            try {
                writeToFile(ecgData);
                signalDataArr = ecgData.split("~");

            } catch (Exception e) {
                Logger.d(TAG, "EXception " + e.getMessage());
            }
            Logger.d(TAG, "ECG Length " + signalDataArr.length);
            number = new short[signalDataArr.length];
            try {
                // Only the tokens between the first and last ones are parsed.
                for (int i = 1; i < signalDataArr.length - 1; i++) {
                    String val = signalDataArr[i].trim();
                    // Each token is read as hexadecimal and narrowed to short, so '1F4' gives 500
                    // and 'FFF0' gives 65520, which wraps to -16.
                    short s = (short) Integer.parseInt(val, 16);
                    number[i] = s;
                }
            } catch (NumberFormatException nfe) {
                Logger.d(TAG, "Format of data is not proper in Ecg file" + nfe);
                return;
            }
            // 15001 parsed values means one pulse rate plus 12 leads of 1250 samples. Any other
            // count gets 625-sample arrays, which fit 7501 values.
            if (number.length - 2 == 15001) {
                lead1List = new short[1250];
                lead2List = new short[1250];
                lead3List = new short[1250];
                avrList = new short[1250];
                avlList = new short[1250];
                avfList = new short[1250];
                v1List = new short[1250];
                v2List = new short[1250];
                v3List = new short[1250];
                v4List = new short[1250];
                v5List = new short[1250];
                v6List = new short[1250];

            } else {
                lead1List = new short[625];
                lead2List = new short[625];
                lead3List = new short[625];
                avrList = new short[625];
                avlList = new short[625];
                avfList = new short[625];
                v1List = new short[625];
                v2List = new short[625];
                v3List = new short[625];
                v4List = new short[625];
                v5List = new short[625];
                v6List = new short[625];
            }
            Logger.d(TAG, "ECG Length " + number.length);

            int i = 1;

            try {

                // Walks the same inner range that was parsed: the first value is the pulse rate
                // and the rest are samples.
                for (i = 1; i < number.length - 1; i++) {
                    if (counter == 0) {
                        pulseRate = number[i];
                        Logger.d(TAG, "pulseRate " + pulseRate);
                        // times becomes 493, so the first block covers samples 1 to 492.
                        times = times + 492;
                        packNumber++;
                        devident = 41;
                        counter++;
                    } else {
                        numberOfSamples++;
                        // A new block starts every 492 samples, since 492 = 12 leads x 41. With
                        // 15001 values, 30 full blocks hold 14760 samples and block 31 holds the
                        // remaining 240 = 12 x 20, hence devident 20. With 7501 values, 15 blocks
                        // hold 7380 and block 16 holds 120 = 12 x 10. Each lead thus gets 30x41+20
                        // = 1250 or 15x41+10 = 625 samples.
                        if (times == counter) {
                            times = times + 492;
                            getLead = 0;
                            packNumber++;
                            devident = 41;
                            if (number.length - 2 == 15001) {
                                if (packNumber == 31) {
                                    devident = 20;
                                }
                            } else {
                                if (packNumber == 16) {
                                    devident = 10;
                                }
                            }

                        }
                        counter++;
                        // getLead / devident + 1 is the lead number. With devident 41, getLead 0
                        // to 40 gives 1 (lead1List) and 41 to 81 gives 2. getLead 451 to 491 gives
                        // 12, which falls to the final else and goes to v6List.
                        if ((getLead / devident) + 1 == 1) {
                            lead1List[l1] = number[i];
                            getLead++;
                            l1++;
                        } else if ((getLead / devident) + 1 == 2) {
                            lead2List[l2] = number[i];
                            getLead++;
                            l2++;
                        } else if ((getLead / devident) + 1 == 3) {
                            lead3List[l3] = number[i];
                            getLead++;
                            l3++;
                        } else if ((getLead / devident) + 1 == 4) {
                            avrList[avr] = number[i];
                            getLead++;
                            avr++;
                        } else if ((getLead / devident) + 1 == 5) {
                            avlList[avl] = number[i];
                            getLead++;
                            avl++;
                        } else if ((getLead / devident) + 1 == 6) {
                            avfList[avf] = number[i];
                            getLead++;
                            avf++;
                        } else if ((getLead / devident) + 1 == 7) {
                            v1List[v1] = number[i];
                            getLead++;
                            v1++;
                        } else if ((getLead / devident) + 1 == 8) {
                            v2List[v2] = number[i];
                            getLead++;
                            v2++;
                        } else if ((getLead / devident) + 1 == 9) {
                            v3List[v3] = number[i];
                            getLead++;
                            v3++;
                        } else if ((getLead / devident) + 1 == 10) {
                            v4List[v4] = number[i];
                            getLead++;
                            v4++;
                        } else if ((getLead / devident) + 1 == 11) {
                            v5List[v5] = number[i];
                            getLead++;
                            v5++;
                        } else {
                            v6List[v6] = number[i];
                            getLead++;
                            v6++;
                        }

                    }
                }
                Logger.d(TAG, "Number of samples in mdoc ecg file : " + numberOfSamples);

                // Ecg_data is filled only for a full 15000-sample reading, but the listener below
                // is called whatever the count.
                if (numberOfSamples == 15000) {

                    Ecg_data = new short[12][1250];
                    Ecg_data[0] = lead1List;
                    Ecg_data[1] = lead2List;
                    Ecg_data[2] = lead3List;
                    Ecg_data[3] = avrList;
                    Ecg_data[4] = avlList;
                    Ecg_data[5] = avfList;
                    Ecg_data[6] = v1List;
                    Ecg_data[7] = v2List;
                    Ecg_data[8] = v3List;
                    Ecg_data[9] = v4List;
                    Ecg_data[10] = v5List;
                    Ecg_data[11] = v6List;


                    Logger.d(TAG, "No of sapmles  jdoe:" + finalList.length);
                    Logger.d(TAG, "Pulse Rate of Mdoc ECG File :" + pulseRate);

                } else {
                    Logger.d(TAG, " canceled due to incomplete reading");
                }

                Logger.d(TAG, " leadlistList1 :" + lead1List.length);
                Logger.d(TAG, "  lead2istList1 :" + lead2List.length);
                Logger.d(TAG, "  lead3istList1 :" + lead3List.length);
                Logger.d(TAG, "  avrList :" + avrList.length);
                Logger.d(TAG, "  avlList :" + avlList.length);
                Logger.d(TAG, "  avfList :" + avfList.length);
                Logger.d(TAG, "  v1List :" + v1List.length);
                Logger.d(TAG, "  v2List :" + v2List.length);
                Logger.d(TAG, "  v3List :" + v3List.length);
                Logger.d(TAG, "  v4List :" + v4List.length);
                Logger.d(TAG, "  v5List :" + v5List.length);
                Logger.d(TAG, "  v6List :" + v6List.length + v6List);

                // Passes references to the lead arrays; any slot not reached by the walk stays 0.
                ecgListener.onECGReadingReceived(pulseRate, lead1List, lead2List, lead3List, avrList, avlList, avfList, v1List, v2List, v3List, v4List, v5List, v6List);

            } catch (NumberFormatException nfe) {
                Logger.d(TAG, "Format of data is not proper in Ecg file" + nfe);
            }
        }
    }

    /**
     * Saves the raw reading to Ecg_saved.txt in internal storage, replacing any earlier copy. The
     * file is deleted, recreated, opened without append, then written, flushed and closed. out is
     * reset to null, so each call starts again from an empty file.
     */
    private void writeToFile(String ecgData) {

        if (out == null) {
            file = new File(LoggerFile2);

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            } else {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            {
                try {
                    out = new PrintWriter(new BufferedWriter(new FileWriter(file, false /** append **/)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // the log file may not be writable; the reading is still processed
        if (out != null) {
            out.println(ecgData);
            out.flush();
            out.close();
            out = null;
        }

    }

    /**
     * Writes one line per call to Ecg_split.txt on external storage. The first call of an instance
     * deletes and recreates the file and opens out1. Later calls reuse that writer, so lines build
     * up in the same file, each flushed at once.
     */
    private void writeToFilestring(String ecgData) {

        if (out1 == null) {
            file1 = new File(LoggerFile);

            if (!file1.exists()) {
                try {
                    file1.createNewFile();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            } else {
                file1.delete();
                try {
                    file1.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            {
                try {
                    out1 = new PrintWriter(new BufferedWriter(new FileWriter(file1, false /** append **/)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        out1.println(ecgData);
        out1.flush();

    }

    /**
     * Writes each value to Ecg_leads.txt on external storage, followed by a newline and a space,
     * so every line after the first starts with a space. The writer opens without append on the
     * first call, emptying any old file. It then stays open so later arrays follow in the same
     * file, and it is flushed after every value.
     */
    void writeToFileShort(short[] ecgData) {

        if (out2 == null) {
            file2 = new File(LoggerFile3);

            if (!file2.exists()) {
                try {
                    file2.createNewFile();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
            {
                try {
                    out2 = new PrintWriter(new BufferedWriter(new FileWriter(file2, false /** append **/)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        for (short cur_data : ecgData) {
            out2.print(cur_data);
            out2.print("\n ");
            out2.flush();
        }
    }
}
