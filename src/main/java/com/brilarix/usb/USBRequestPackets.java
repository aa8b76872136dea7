package com.brilarix.usb;

import java.text.SimpleDateFormat;
import java.util.Date;

public class USBRequestPackets {

    public static final String GLUCOMETER = "GLUCOMETER";
    public static final String CHOLESTEROL = "CHOLESTEROL";
    public static final String HEMOGLOBIN_START = "START";
    public static final String HEMOGLOBIN_TEST = "TEST";
    public static final String HEMOGLOBIN_BATCH = "BATCH";
    public static final String HEMOGLOBIN_TURNOFF = "TURNOFF";
    public static final int GLUCOMETER_TEST = 107;
    public static final int CHOLESTEROL_TEST = 108;

    public static final String SD_CODEFREE_GLUCOMETER = "SD_CODEFREE_GLUCOMETER";

    public static  byte[] readGlucoReading(){

        System.out.println(" we are in constants  readGlucoReading()");

        return new byte[] { 0x24, 0x50, 0x43, 0x4c, 0x41 ,0x00,0x00,0x00,0x04,0x00,0x01,0x00,0x01,0x00,0x26};
    }


    public static  byte[] sDCodefreeGlucoSearched(){

        return new byte[] { 0x53, 0x10, 0x04, 0x10, 0x40 ,0x50,(byte)0xAA} ;
    }

    public static  byte[] sDCodefreeGlucoReceived(){

        return new byte[] { 0x53, 0x10, 0x04, 0x10, 0x60 ,0x70,(byte)0xAA};
    }

    public static  byte[] readCholReading() {

        return new byte[] { 0x24, 0x50, 0x43, 0x4c, 0x61 ,0x00,0x00,0x00,0x04,0x00,0x01,0x00,0x01,0x00,0x46};
    }

    public static  byte[] checkResponse(){

        System.out.println(" we are in constants  checkResponse()");

        return new byte[] { 0x24, 0x50, 0x43, 0x4c, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xe0 };
    }

    /**
     * Builds the packet that sets the device baud rate; unknown rates fall back to 38400.
     *
     * @param baudRate which has to be set (if required)
     * @return char Array that has been calculated
     */
    public static char[] setBaudRate(int baudRate)
    {
        int Code = 3;

        int codeValue=0x14;

        System.out.println("BaudeRate :"+baudRate);

        if(9600 == baudRate)
        {

            Code=255;
            codeValue=0x10;
        }
        else if(14000 == baudRate)
        {

            Code=0;
            codeValue=0x11;

        }
        else if(19200 == baudRate)
        {

            Code=1;
            codeValue=0x12;


        }
        else if(28800 == baudRate)
        {
            Code=2;
            codeValue=0x13;

        }
        else if(38400 == baudRate)
        {
            Code=3;
            codeValue=0x14;

        }
        else if(57600 == baudRate)
        {
            Code=4;
            codeValue=0x15;

        }
        else if(115200 == baudRate)
        {
            Code=5;
            codeValue=0x16;

        }
        System.out.println("Bude rate :" + (char)codeValue+" Checksum is :" + (char)Code);

        char[] baudRate1 = new char[11];
        baudRate1[0] = 0x24;		// $
        baudRate1[1] = 0x50;		// P
        baudRate1[2] = 0x43;  		// C
        baudRate1[3] = 0x4c;		// L
        baudRate1[4]=0x10;
        baudRate1[6]=(char) codeValue;	// baud rate code
        baudRate1[10]=(char) Code;		// checksum
        return baudRate1;
    }

    /**
     * Builds the packet that sets the device date and time.
     *
     * @param currentTime which has to be set
     * @return char array with the date and time fields and checksum
     */
    public static char[] setTime(Date currentTime)
    {
        char[] time = new char[17];
        time[0] = 0x24;		  //time 0 = $
        time[1] = 0x50;		  //time 1 = P
        time[2] = 0x43;  	  //time 2 = C
        time[3] = 0x4c;		  //time 3 = L
        time[4] = 0x11;
        time[8] = 0x6;

        String reportDate = new SimpleDateFormat("dd-MM-yy-HH-mm-ss").format(currentTime);
        System.out.println(reportDate);

        String[] date = reportDate.split("-");
        int i;
        for(i=0; i<date.length; i++)
        {
            System.out.print(date[i]+" ");
        }
        System.out.println();

        int checkSum=246;

        for( i=0; i<date.length; i++)
        {
            checkSum = checkSum + Integer.parseInt(date[i].toString().trim());
            time[10+i] = (char) Integer.parseInt(date[i].toString().trim());
        }

        time[16] = (char) (checkSum & 0xff);

        return time;
    }

    /**
     * character array to clear all records from particular USB device
     * @param deviceType able to distinguish which item needs to be
     *                   used so that correct code can be sent
     * @return char array with the pre-set command values
     */
    public static char[] clearAllRecords(int deviceType){

        char[] clearReading = null ;

        if(deviceType == GLUCOMETER_TEST){
            clearReading = new char[11];
            clearReading[0] = 0x24;
            clearReading[1] = 0x50;
            clearReading[2] = 0x43;
            clearReading[3] = 0x4c;
            clearReading[4] = 0x20;
            clearReading[6] = 0x01;
        }
        else if(deviceType == CHOLESTEROL_TEST){

            clearReading = new char[11];
            clearReading[0] = 0x24;
            clearReading[1] = 0x50;
            clearReading[2] = 0x43;
            clearReading[3] = 0x4c;
            clearReading[4] = 0x20;
            clearReading[6] = 0x04;
            clearReading[10] = 0x3;
        }

        return clearReading;
    }

    /**
     * Characters to check total number of readings in USB device
     * @param deviceType able to distinguish which item needs to be
     *                   used so that correct code can be sent
     * @return char array with the pre-set command values
     */
    public static char[] countAllReadings(int deviceType){

        char[] readingsCount = null ;

        if(deviceType == GLUCOMETER_TEST){
            readingsCount = new char[11];
            readingsCount[0] = 0x24;
            readingsCount[1] = 0x50;
            readingsCount[2] = 0x43;
            readingsCount[3] = 0x4c;
            readingsCount[4] = 0x40;
            readingsCount[10] = 0x1f;
        }
        else if(deviceType == CHOLESTEROL_TEST){

            readingsCount = new char[11];
            readingsCount[0] = 0x24;
            readingsCount[1] = 0x50;
            readingsCount[2] = 0x43;
            readingsCount[3] = 0x4c;
            readingsCount[4] = 0x60;
            readingsCount[10] = 0x3f;
        }

        return readingsCount;
    }

    /**
     * Request packet for the model name of the USB device
     * @return character array after processing
     */
    public static char[] getModelName()
    {
        char[] time = new char[11];
        time[0] = 0x24;
        time[1] = 0x50;
        time[2] = 0x43;
        time[3] = 0x4c;
        time[4] = 0x31;
        time[10] = 0x10;

        return time;

    }

    /**
     * Characters to read a stored value from the USB device
     * @param deviceType able to distinguish which item needs to be
     *                   used so that correct code can be sent
     * @return char array with the pre-set command values
     */
    public static char[] readValue(int deviceType)
    {
        char[] readValueArray = null;

        if(deviceType == GLUCOMETER_TEST){
            readValueArray = new char[15];
            readValueArray[0] = 0x24;
            readValueArray[1] = 0x50;
            readValueArray[2] = 0x43;
            readValueArray[3] = 0x4c;
            readValueArray[4] = 0x41;
            readValueArray[8] = 0x04;
            readValueArray[10] = 0x01;
            readValueArray[12] = 0x01;
            readValueArray[14] = 0x26;
        } else if (deviceType == CHOLESTEROL_TEST) {

            readValueArray = new char[15];
            readValueArray[0] = 0x24;
            readValueArray[1] = 0x50;
            readValueArray[2] = 0x43;
            readValueArray[3] = 0x4c;
            readValueArray[4] = 0x61;
            readValueArray[8] = 0x04;
            readValueArray[10] = 0x01;
            readValueArray[12] = 0x01;
            readValueArray[14] = 0x46;
        }

        return readValueArray;
    }
}
