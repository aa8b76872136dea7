/*
 * Pulls a user's clinical records from a server and stores them in the local database, then
 * broadcasts the server's status. The intent extras supply the URL and the user, domain and device
 * identity. These are posted as form fields, together with the patient and consultation id lists
 * read from the database. The reply must be a JSON object with a status and a Data array. Each
 * Data element is walked key by key, and each known key names a section whose nested array is
 * parsed into detail objects and inserted. Parsing runs on a fresh thread and ends by closing the
 * shared database, stopping the service and sending the status broadcast.
 */
package com.brilarix.remedi_mobile.doctor;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brilarix.remedi_mobile.doctor.diagnostic.Bp_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.ComplaintsDetails;
import com.brilarix.remedi_mobile.doctor.diagnostic.ConsultationDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.DiagReferralDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.DiagnosticIntDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Glucose_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Hemoglobin_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Lipid_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Optical_Reader_Detail;
import com.brilarix.remedi_mobile.doctor.diagnostic.PatientHistoryDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.RecommendationDetails;
import com.brilarix.remedi_mobile.doctor.diagnostic.SpirometerDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Spo2_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Temperature_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Urine_Test_Detail;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.consultation.diagnosis.DiagnosisDetails;
import com.brilarix.remedi_mobile.nurse.consultation.medication.MedicineDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent on its own worker thread, but the work outlives that call:
 * onHandleIntent only queues a Volley request, and parsing happens later in the response callback
 * on a separate thread.
 */
public class ServerDataSync extends IntentService {
	/**
	 * Shared by onHandleIntent, getParams (run when Volley builds the request body), the error
	 * listener and the parsing thread, each of which opens or closes it.
	 */
	MyDatabase database;
	/**
	 * Holds the status string of the last parsed reply; it is what the final broadcast sends, so
	 * it keeps its earlier value (null on a fresh instance) if parsing fails before the status is
	 * read.
	 */
	String result;

	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public ServerDataSync(){
		super("ServerDataSync");
	}

	/**
	 * Builds one POST request from the intent extras and hands it to a new request queue; the
	 * method returns as soon as the request is queued, and the reply is handled by the listeners
	 * below.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// Each extra is read as a String and is null when the sender did not put it; these values
		// are only used later as form parameters in getParams.
		String url = intent.getStringExtra("url");
		final String id = intent.getStringExtra("domainSynId");
		final String name = intent.getStringExtra("userSyncName");
		final String type = intent.getStringExtra("userSyncType");
		final String deviceId = intent.getStringExtra("deviceIdSync");
		final String deviceName = intent.getStringExtra("deviceUserNameSync");
		// The database is opened here, before the request is queued, because getParams queries it
		// while Volley builds the request body.
		database=new MyDatabase(this);
		database.open();
		// A new request queue is created for each handled intent. It is stopped once the reply or
		// the error arrives.
		final RequestQueue requestQueue= Volley.newRequestQueue(this);
		// The anonymous subclass overrides getParams and getHeaders, so the POST body is sent as
		// form-encoded key/value pairs rather than JSON.
		StringRequest stringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The queue was made for this single request, so it is stopped as soon as the
				// reply arrives.
				requestQueue.stop();
				// Only the reply length is logged, not its content.
				Log.d("syncSuccessResponse",""+response.length());

				// Volley delivers this callback on the main thread, so the JSON parsing and the
				// many database inserts are moved to the thread started below.
				Runnable run = new Runnable() {
					public void run() {

						try {

							// The whole body must be a JSON object; any other text throws, which
							// jumps to the catch below, leaving result unchanged but still closing
							// the database and sending the broadcast.
							JSONObject obj = new JSONObject(response);

							// getString throws if the status key is missing, which again skips all
							// inserts.
							result=obj.getString("status");

							Log.d("jsonResult",""+result);

							// The comparison ignores case, so "SUCCESS" or "success" also lets the
							// records be stored; any other status skips all inserts and is only
							// passed on in the broadcast.
							if(result.equalsIgnoreCase("Success")){

								// Data must be a JSON array of objects; each object may carry any
								// subset of the section keys handled below.
								JSONArray headerArray = obj.getJSONArray("Data");
								for(int i=0;i<headerArray.length();i++){
									JSONObject jsonObject=headerArray.getJSONObject(i);

									Log.d("jsonObjectSpiro",""+jsonObject.optString("prms_parameter_spiro"));



									// Every key of the element is visited once, and the switch
									// picks the parser for it; the order of sections is the order
									// in which the JSON object yields its keys.
									Iterator<String> keys = jsonObject.keys();
									while( keys.hasNext() ){
										String key = (String)keys.next();

										// String switch matching is exact and case-sensitive, so a
										// key spelled differently by the server falls through to
										// default and is skipped.
										switch (key) {
											case "prms_complaint":
												// Each section reopens the database before its
												// inserts and closes it after, since the previous
												// section closed it.
												database.open();
                                            /*<-----------------------------------------PMS_COMPLAINT--------------------------------------->*/
												String complaintString = jsonObject.getString("prms_complaint");
												// The section value is read as text and parsed with
												// new JSONArray; text that is not a JSON array
												// throws and ends the whole sync at the catch.
												JSONArray contactsArray3 = new JSONArray(complaintString);
												for(int k=0; k<contactsArray3.length(); k++) {
													JSONObject obj3 = contactsArray3.getJSONObject(k);
                                                /*<--------------------Object Creation-------------------------------------------------->*/

													ComplaintsDetails detail = new ComplaintsDetails();
                                                /*<------------------------Data Retrieve--------------------------------------------------->*/

													detail.setPatient_id(obj3.getString("patientId"));
													// getString throws on any missing field, so one
													// incomplete complaint entry stops the rest of the
													// sync, while entries inserted before it stay
													// stored.
													detail.setConsultation_Id(obj3.getString("consultationId"));
													detail.setComplaint_name(obj3.getString("complaint"));
													detail.setDuration(obj3.getString("duration"));
													// The server field spec fills the complaint's time
													// value.
													detail.setTime(obj3.getString("spec"));

                                                /*<-------------------------Insertion------------------------------------->*/

													database.insertComplaintDetails(detail, 1);

												}
												database.close();


												break;
											case "prms_patienthistory":
												database.open();
                                            /*<-----------------------------------------PATIENTHISTORY--------------------------------------->*/

												String strPatientHistory = jsonObject.getString("prms_patienthistory");
												// Same pattern as complaints: one history row per
												// array entry, with all ten text fields required.
												JSONArray contactsArray2 = new JSONArray(strPatientHistory);
												for(int d=0; d<contactsArray2.length(); d++){
                                                /*<--------------------Object Creation-------------------------------------------------->*/

													PatientHistoryDetail patientHistoryDetail = new PatientHistoryDetail();
                                                /*<------------------------Data Retrieve--------------------------------------------------->*/
													JSONObject jsonObject1 = contactsArray2.getJSONObject(d);
													// Every history field uses getString, so each one
													// must be present in every entry.
													patientHistoryDetail.setPatientId(jsonObject1.getString("patientId"));
													patientHistoryDetail.setConsultationId(jsonObject1.getString("consultationId"));
													patientHistoryDetail.setHistory_Of_Present_Illness(jsonObject1.getString("History_Of_Present_Illness"));
													patientHistoryDetail.setPersonal_History(jsonObject1.getString("Personal_History"));
													patientHistoryDetail.setPast_Medical_Surgical_History(jsonObject1.getString("Past_Medical_Surgical_History"));
													patientHistoryDetail.setFamily_History(jsonObject1.getString("Family_History"));
													patientHistoryDetail.setCurrent_And_Recent_Medications(jsonObject1.getString("Current_And_Recent_Medications"));
													patientHistoryDetail.setMedical_Allergies(jsonObject1.getString("Medical_Allergies"));
													patientHistoryDetail.setOther_Allergies_Or_Sensitivities(jsonObject1.getString("Other_Allergies_Or_Sensitivities"));
													patientHistoryDetail.setAdditional_Notes(jsonObject1.getString("Additional_Notes"));
													patientHistoryDetail.setPhysical_Examination(jsonObject1.getString("Physical_Examination"));


                                                /*<------------------------Data Insert--------------------------------------------------->*/

													database.insertPatientSync(patientHistoryDetail);
												}
												database.close();

												break;
											case "prms_medication":
                                          /*<-----------------------------------------PMS_Medicine--------------------------------------->*/
												database.open();

												// Medication entries map server field names to short
												// setter names, such as numberOfDays to days and
												// specialInstruction to instruction.
												String strMedication = jsonObject.getString("prms_medication");

												final JSONArray contactsArray4 = new JSONArray(strMedication);
												for(int u=0;u<contactsArray4.length();u++){
                                                /*<--------------------Object Creation------------------------------------>*/

													MedicineDetails meddetail = new MedicineDetails();
                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject obj4 = contactsArray4.getJSONObject(u);

													meddetail.setPid(obj4.getString("patientId"));
													meddetail.setCid(obj4.getString("consultationId"));
													meddetail.setMedicine(obj4.getString("medicineName"));
													meddetail.setDose(obj4.getString("dose"));
													meddetail.setFrequency(obj4.getString("frequency"));
													meddetail.setDays(obj4.getString("numberOfDays"));
													meddetail.setInstruction(obj4.getString("specialInstruction"));

													// Unlike several other inserts, this one takes no
													// second argument.
													database.insert_medication(meddetail);

												}
												database.close();


												break;
											case "prms_diagnosis":
                                            /*<-----------------------------------------PMS_DIAGNOSIS--------------------------------------->*/
												database.open();

												String strDiagnosis = jsonObject
														.getString("prms_diagnosis");
												// Diagnosis entries are parsed the same way as
												// medication entries.
												final JSONArray contactsArray5 = new JSONArray(strDiagnosis);
												for(int l=0; l<contactsArray5.length(); l++){
                                                /*<--------------------Object Creation------------------------------------>*/

													DiagnosisDetails digdom = new DiagnosisDetails();
                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject obj5 = contactsArray5.getJSONObject(l);
													digdom.setPid(obj5.getString("patientId"));
													digdom.setCid(obj5.getString("consultationId"));
													digdom.setDiagnosis(obj5.getString("diagnosis"));
													// isProvisional is stored as read, as text, without
													// conversion.
													digdom.setProvisional(obj5.getString("isProvisional"));
													// optString gives an empty string when icdCode is
													// missing, so that field is optional, unlike the
													// required getString fields above it.
													digdom.setIcdcode(obj5.optString("icdCode"));

													database.insert_diagnosis(digdom);
												}
												database.close();


												break;
											case "prms_investigation":
                                            /*<-----------------------------------------PMS_INVESTIGATION--------------------------------------->*/

												database.open();
												String strInvestigation = jsonObject.getString("prms_investigation");
												final JSONArray contactsArray6=new JSONArray(strInvestigation);
												for(int m=0;m<contactsArray6.length();m++ ){
                                                /*<--------------------Object Creation------------------------------------>*/
													DiagnosticIntDetail digd=new DiagnosticIntDetail();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object6 = contactsArray6.getJSONObject(m);
													digd.setPat_id(object6.getString("patientId"));
													digd.setConsul_id(object6.getString("consultationId"));
													digd.setTest(object6.getString("test"));
													// isMandatory fills the yes/no value of the
													// investigation record.
													digd.setYesOrno(object6.getString("isMandatory"));
													// labId is required in each investigation entry.
													digd.setLabId(object6.getString("labId"));


													database.insertInterVention(digd,1);
												}
												database.close();


												break;
											case "prms_instruction":
                                            /*<-----------------------------------------PMS_INSTRUCTION--------------------------------------->*/
												database.open();
												String strInstruction=jsonObject.getString("prms_instruction");
												final JSONArray contactsArray7=new JSONArray(strInstruction);
												for(int n=0; n<contactsArray7.length(); n++ ){
                                                /*<--------------------Object Creation------------------------------------>*/
													RecommendationDetails Rp=new RecommendationDetails();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object7=contactsArray7.getJSONObject(n);
													Rp.setPatId(object7.getString("patientId"));
													Rp.setConsultId(object7.getString("consultationId"));
													// instructionCategory fills the spinner value and
													// instruction fills the text-or-spinner value of the
													// recommendation.
													Rp.setSpinner(object7.getString("instructionCategory"));
													Rp.setTextOrSpinner(object7.getString("instruction"));

													database.insertRecommendationDetails(Rp, 1);
												}
												database.close();

												break;
											case "prms_referrals":
                                            /*<-----------------------------------------PMS_REFERRALS--------------------------------------->*/
												database.open();
												String strReferrals=jsonObject.getString("prms_referrals");
												final JSONArray contactsArray8=new JSONArray(strReferrals);
												for(int o=0; o<contactsArray8.length(); o++ ){
                                                /*<--------------------Object Creation------------------------------------>*/
													DiagReferralDetail Diag=new DiagReferralDetail();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object8=contactsArray8.getJSONObject(o);
													Diag.setPatId(object8.getString("patientId"));
													Diag.setConsulId(object8.getString("consultationId"));
													// Both referral fields are read with optString, so
													// an entry missing them is stored with empty strings
													// instead of stopping the sync.
													Diag.setSpeciality(object8.optString("referralName"));
													Diag.setReferralId(object8.optString("referralId"));

													database.insertReferral(Diag, 1);
												}
												database.close();

												break;
											case "prms_parameters":
                                            /*<-----------------------------------------PMS_PARAMETERS--------------------------------------->*/
												database.open();
												jsonObject.getString("prms_parameters");

												database.close();
												break;
											case "prms_parameter_bp":
                                            /*<-----------------------------------------PMS_PARAMETER_BP--------------------------------------->*/

												database.open();
												String strBloodPressureParameters=jsonObject.getString("prms_parameter_bp");
												final JSONArray contactsArray10=new JSONArray(strBloodPressureParameters);
												for(int q=0; q<contactsArray10.length(); q++ ){
                                                /*<--------------------Object Creation------------------------------------>*/
													Bp_parameterDetail bpdetail=new Bp_parameterDetail();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object10 = contactsArray10.getJSONObject(q);
													// Parameter sections use the lowercase key
													// consultationid and carry no patient id; rows are
													// linked only by consultation id and reading number.
													bpdetail.setConsultationId(object10.getString("consultationid"));
													bpdetail.setReading_number(object10.getString("reading_number"));
													bpdetail.setBp_systolic(object10.getString("bp_systolic"));
													bpdetail.setBp_diastolic(object10.getString("bp_diastolic"));
													bpdetail.setBp_pulse_rate(object10.getString("bp_pulse_rate"));
													bpdetail.setBp_current_pressure(object10.getString("bp_current_pressure"));

													// One row is stored per reading, so several readings
													// for one consultation arrive as separate array
													// entries told apart by reading_number.
													database.insertBpRecord(bpdetail,1);
												}
												database.close();



												break;
											case "prms_parameter_cholesterol":
                                            /*<-----------------------------------------PMS_PARAMETER_CHOLESTROL--------------------------------------->*/

												jsonObject.getString("prms_parameter_cholesterol");
												break;
											case "prms_parameter_arc":
												jsonObject.getString("prms_parameter_arc");
												break;
											case "prms_parameter_hba1c":
												jsonObject.getString("prms_parameter_hba1c");
												break;
											case "prms_parameter_lipid":
                                            /*<-----------------------------------------PMS_PARAMETER_LIPID--------------------------------------->*/
												database.open();
												String strLipidParameters=jsonObject.getString("prms_parameter_lipid");
												final JSONArray contactsArray9=new JSONArray(strLipidParameters);
												for(int p=0; p<contactsArray9.length(); p++){
                                                /*<--------------------Object Creation------------------------------------>*/
													Lipid_parameterDetail lipid=new Lipid_parameterDetail();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object9=contactsArray9.getJSONObject(p);
													// Lipid entries need all seven fields; the two LDL
													// values are stored as given and are not computed
													// here.
													lipid.setConsultationId(object9.getString("consultationid"));
													lipid.setReading_number(object9.getString("reading_number"));
													lipid.setHdl_cholesterol(object9.getString("hdl_cholesterol"));
													lipid.setLdl_friedewald(object9.getString("ldl_friedewald"));
													lipid.setLdl_iranian(object9.getString("ldl_iranian"));
													lipid.setTotal_cholesterol(object9.getString("total_cholesterol"));
													lipid.setTriglycerides(object9.getString("triglycerides"));

													database.insertLipidRecord(lipid,1);
												}
												database.close();
												break;
											case "prms_parameter_hemoglobin":
                                            /*<-----------------------------------------PMS_PARAMETER_HEMOGLOBIN--------------------------------------->*/
												database.open();
												String strHemoglobinParameters=jsonObject.getString("prms_parameter_hemoglobin");
												final JSONArray contactsArray12=new JSONArray(strHemoglobinParameters);
												for(int s=0; s<contactsArray12.length(); s++){
                                                /*<--------------------Object Creation------------------------------------>*/
													Hemoglobin_parameterDetail hemo=new Hemoglobin_parameterDetail();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object12=contactsArray12.getJSONObject(s);
													// Hemoglobin entries need only the consultation id,
													// reading number and the value.
													hemo.setConsultationid(object12.getString("consultationid"));
													hemo.setReading_number(object12.getString("reading_number"));
													hemo.setHemoglobin(object12.getString("hemoglobin"));

													database.insertHemoglobinRecord(hemo,1);
												}
												database.close();


												break;
											case "prms_parameter_temperature":
                                            /*<-----------------------------------------PMS_PARAMETER_TEMPERATURE--------------------------------------->*/

												database.open();
												String strTemperatureParameters = jsonObject.getString("prms_parameter_temperature");
												final JSONArray contactsArray13=new JSONArray(strTemperatureParameters);
												for(int t=0; t<contactsArray13.length(); t++){
                                                /*<--------------------Object Creation------------------------------------>*/
													Temperature_parameterDetail temperature=new Temperature_parameterDetail();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object13=contactsArray13.getJSONObject(t);
													temperature.setConsultationid(object13.getString("consultationid"));
													// This section's keys are capitalised
													// (ReadingNumber, Temperature), unlike the other
													// parameter sections, and must match exactly.
													temperature.setReadingNumber(object13.getString("ReadingNumber"));
													temperature.setTemperature(object13.getString("Temperature"));

													database.insertTemperatureRecord(temperature,1);
												}
												database.close();


												break;
											case "prms_parameter_glucose":
											/*<-----------------------------------------PMS_PARAMETER_GLUCOSE--------------------------------------->*/
												database.open();
												String strGlucoseParameters=jsonObject.getString("prms_parameter_glucose");
												final JSONArray contactsArray14=new JSONArray(strGlucoseParameters);
												for(int t2=0; t2<contactsArray14.length(); t2++){
                                                /*<--------------------Object Creation------------------------------------>*/
													Glucose_parameterDetail glu=new Glucose_parameterDetail();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object14=contactsArray14.getJSONObject(t2);
													// Glucose entries need consultationid, glucose and
													// reading_number.
													glu.setConsultationid(object14.getString("consultationid"));
													glu.setGlucose(object14.getString("glucose"));
													glu.setReading_number(object14.getString("reading_number"));



													database.insertGlucoseRecord(glu, 1);
												}
												database.close();
												break;
											case "prms_parameter_urine_test":
                                            /*<-----------------------------------------PMS_PARAMETER_URINE--------------------------------------->*/
												database.open();
												String strUrineParameter=jsonObject.getString("prms_parameter_urine_test");
												final JSONArray contactsArray15=new JSONArray(strUrineParameter);
												for(int t3=0; t3<contactsArray15.length(); t3++){
                                                /*<--------------------Object Creation------------------------------------>*/
													Urine_Test_Detail url=new Urine_Test_Detail();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object15=contactsArray15.getJSONObject(t3);
													// Urine entries also carry a patient id, under the
													// lowercase key patientid.
													url.setCid(object15.getString("consultationid"));
													url.setPid(object15.getString("patientid"));
													url.setGLU(object15.getString("GLU"));
													url.setBIL(object15.getString("BIL"));
													url.setKET(object15.getString("KET"));
													url.setSG(object15.getString("SG"));
													url.setBLO(object15.getString("BLO"));
													// The key here is "pH" in mixed case, while the
													// other urine keys are all capitals.
													url.setPH(object15.getString("pH"));
													url.setPRO(object15.getString("PRO"));
													url.setURO(object15.getString("URO"));
													url.setNIT(object15.getString("NIT"));
													url.setLEU(object15.getString("LEU"));


													database.insertUrineTestRecord(url, 1);

												}
												database.close();
												break;
											case "prms_parameter_rapidreader":
                                            /*<-----------------------------------------PMS_PARAMETER_OPTICALREADER--------------------------------------->*/
												database.open();
												String strOpticalParameters=jsonObject.getString("prms_parameter_rapidreader");
												final JSONArray contactsArray16=new JSONArray(strOpticalParameters);
												for(int t4=0; t4<contactsArray16.length(); t4++){
                                                /*<--------------------Object Creation------------------------------------>*/
													Optical_Reader_Detail ord=new Optical_Reader_Detail();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object16=contactsArray16.getJSONObject(t4);
													// Reader entries store one named test and its result
													// per row.
													ord.setCid(object16.getString("consultationid"));
													ord.setPid(object16.getString("patientid"));
													ord.setTestName(object16.getString("testName"));
													ord.setTestResult(object16.getString("testResult"));



													database.insertOpticalRecord(ord,1);
												}
												database.close();


												break;
											case "prms_parameter_spiro":
                                            /*<-----------------------------------------PMS_PARAMETER_SPIROMETER--------------------------------------->*/
												if (!jsonObject.isNull("prms_parameter_spiro")) {
													database.open();
													// optString is used here instead of getString; the
													// value is then checked for blank text before
													// parsing.
													String strSpiroParameters=jsonObject.optString("prms_parameter_spiro");

													Log.d("GotSpiro",""+strSpiroParameters.trim().length());

													// Blank or whitespace-only text stores nothing
													// instead of failing to parse as an array.
													if(strSpiroParameters.trim().length()>0) {
														final JSONArray contactsArray17=new JSONArray(strSpiroParameters);
														for(int t5=0; t5 < contactsArray17.length(); t5++){
                                                /*<--------------------Object Creation------------------------------------>*/
															SpirometerDetail spr=new SpirometerDetail();

                                                /*------------------------Data Retrieve------------------------------------>*/
															JSONObject object17=contactsArray17.getJSONObject(t5);
															spr.setConsultationid(object17.getString("consultationid"));
															spr.setReading_number(object17.getString("reading_number"));
															spr.setFef25(object17.getString("fef25"));
															spr.setFef50(object17.getString("fef50"));
															spr.setFef75(object17.getString("fef75"));
															spr.setFev1(object17.getString("fev1"));
															spr.setFev1percent(object17.getString("fev1percent"));
															spr.setFvc(object17.getString("fvc"));
															spr.setPef(object17.getString("pef"));
															spr.setTlc(object17.getString("tlc"));
															// tv is optional and becomes an empty string when
															// absent, while the other nine spirometer fields are
															// required.
															spr.setTv(object17.optString("tv"));

															// Spirometer rows go through insertSpiroSync, which
															// takes no second argument.
															database.insertSpiroSync(spr);
														}
													}
													database.close();
												}

												break;
											case "prms_parameter_spo2":
                                            /*<-----------------------------------------PMS_PARAMETER_SPO2--------------------------------------->*/
												database.open();
												String stSpo2Parameters= jsonObject.getString("prms_parameter_spo2");
												// Blank SpO2 text is skipped like the spirometer
												// section, but there is no separate null check here.
												if(stSpo2Parameters.trim().length()>0) {
													final JSONArray contactsArray18=new JSONArray(stSpo2Parameters);
													for(int t6=0; t6<contactsArray18.length(); t6++){
                                                /*<--------------------Object Creation------------------------------------>*/
														Spo2_parameterDetail spo2=new Spo2_parameterDetail();

                                                /*------------------------Data Retrieve------------------------------------>*/
														JSONObject object18=contactsArray18.getJSONObject(t6);
														spo2.setConsultationid(object18.getString("consultationid"));
														// This section uses the key Reading_Number with
														// capitals and an underscore.
														spo2.setReading_Number(object18.getString("Reading_Number"));
														spo2.setSpo2_OxygenSaturation_Percentage(object18.getString("Spo2_OxygenSaturation_Percentage"));
														spo2.setSpo2_PulseRate(object18.getString("Spo2_PulseRate"));
														database.insertSpo2Record(spo2,1);
													}
												}
												database.close();


												break;
											case "patientdetail":
											/*<-----------------------------------------PATIENTDETAIL--------------------------------------->*/
												database.open();
												String strPatientDetail=jsonObject.getString("patientdetail");
												// The whole patient section text is written to the
												// log before parsing.
												Log.d("jsonObjectPatient",jsonObject.getString("patientdetail"));
												final JSONArray contactsArray20=new JSONArray(strPatientDetail);
												for(int t8=0; t8<contactsArray20.length(); t8++){
                                                /*<--------------------Object Creation------------------------------------>*/
													Patient patient=new Patient();

                                                /*------------------------Data Retrieve------------------------------------>*/
													JSONObject object20=contactsArray20.getJSONObject(t8);
													// domainwisepid fills the patient's did and
													// patientid fills its pid.
													patient.setDid(object20.getString("domainwisepid"));
													patient.setPid(object20.getString("patientid"));
													String mobile=object20.getString("mobile");
													String firstName=object20.getString("first_name");
													String lastName=object20.getString("last_name");
													String address=object20.getString("address");
													String age=object20.getString("age");
													String gender=object20.getString("gender");
													String maritalStatus=object20.getString("maritalstatus");
													String email=object20.getString("email");
													String height=object20.getString("height");
													String weight=object20.getString("weight");
													String dateOfBirth=object20.getString("date_of_birth");
													Log.d("createdat",""+object20.getString("createdat"));
													// createdat is logged on the line above and then
													// read again here for storage.
													String createdAt=object20.getString("createdat");
													String createdBy=object20.getString("createdby");
													// the creator is also stored as the primary nurse
													String primaryNurse=object20.getString("createdby");
													String domain=object20.getString("domain");
													String uid=object20.getString("uid");
													String localId=object20.getString("localId");
													String country=object20.getString("country");
													String state=object20.getString("state");
													String district=object20.getString("district");
													String block=object20.getString("block");
													String village=object20.getString("village");
													// The fingerprint template is optional; every other
													// patient field uses getString and must be present.
													patient.setFingerPrintTemplate(object20.optString("fingerPrintTemplate"));

													patient.setCreatedAt(createdAt);
													patient.setCreatedBy(createdBy);
													patient.setPrimary_nurse(primaryNurse);
													patient.setDomain(domain);
													patient.setUid(uid);
													patient.setLocalid(localId);
													patient.setCountry(country);
													patient.setState(state);
													patient.setDistrict(district);
													patient.setBlock(block);
													patient.setVillage(village);
													patient.setMobile(mobile);
													patient.setFname(firstName);
													patient.setLname(lastName);
													patient.setAddress(address);
													patient.setDob(dateOfBirth);
													patient.setAge(age);
													patient.setGender(gender);
													patient.setMarystat(maritalStatus);
													patient.setHeight(height);
													patient.setWeight(weight);
													patient.setEmail(email);

													// Each patient entry is inserted as its own row
													// through insertPatientLoginSync.
													database.insertPatientLoginSync(patient);
												}
												database.close();
												break;
											case "consultationdetail":
											/*<-----------------------------------------CONSULTATIONDETAIL--------------------------------------->*/
                                            database.open();
											String strConsultationdetail=jsonObject.getString("consultationdetail");
											// Consultation entries are parsed from the section
											// text like the other sections.
											final JSONArray contactsArray19=new JSONArray(strConsultationdetail);
                                            for(int t7=0; t7<contactsArray19.length(); t7++){
                                                /*<--------------------Object Creation------------------------------------>*/
												ConsultationDetail condet = new ConsultationDetail();

                                                /*------------------------Data Retrieve------------------------------------>*/
												JSONObject object19=contactsArray19.getJSONObject(t7);
												condet.setConsulId(object19.getString("consultationId"));
												// The server patientId is passed through
												// database.getLocalId, and the value it returns is
												// what gets stored as the consultation's patient id,
												// so the lookup reads whatever patient rows exist at
												// that moment.
												condet.setPatId(database.getLocalId(object19.getString("patientId")));
												condet.setNurseId(object19.getString("nurseId"));
												condet.setDoctorId(object19.getString("doctorId"));
												condet.setSlotId(object19.getString("slotId"));
												// The server field apptdate fills the appointment
												// id.
												condet.setApptId(object19.getString("apptdate"));
												condet.setCreatedAt(object19.getString("createdAt"));
												condet.setDomain(object19.getString("domain"));
												// reviewBy is optional; a missing value is stored as
												// an empty string.
												condet.setReviewBY(object19.optString("reviewBy"));

												database.insert_consultationDataSync(condet);
                                            }
                                            database.close();
                                            break;
											default:
												// Unknown keys are only logged and do not stop the
												// loop.
												Log.d("default msg","no data is there");
										}

									}

								}

							}

						} catch (Exception e) {
							// Any JSON or insert exception ends parsing of all remaining keys and
							// elements; rows inserted before it stay in the database.
							e.printStackTrace();
						}
						// This close also covers a section that threw between its open and its
						// close.
						database.close();

						// The service is stopped from the parsing thread before the broadcast; the
						// broadcast below is still sent from this thread afterwards.
						stopSelf();

						// Receivers registered for this action get the status in the data extra:
						// the server's status text on a parsed reply, otherwise the earlier or
						// null value of result.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.brilarix.Login.ACTION_DATA_AVAILABLE");
						broadcastIntent.putExtra("data", result);
						sendBroadcast(broadcastIntent);

					}
				};
				// A new thread is started for each reply, so the Volley callback returns at once.
				Thread t1 = new Thread(run);
				t1.start();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error only the error is logged; no broadcast is sent, so
				// receivers get no message for this sync.
				Log.d("syncFailureResponse",""+error);
				requestQueue.stop();
				// Closes the database that onHandleIntent opened, since no parsing thread will
				// run.
				database.close();
			}
		})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The fixed action value tells the server which operation is requested.
				params.put("action","servertoclientdatasink");
				params.put("domain",id);
				params.put("username",name);
				params.put("usertype",type);

				// The list is sent in ArrayList.toString form, so ids P1 and P2 become the text
				// "[P1, P2]".
				ArrayList<String> deviceDetail = database.getAllPatient();
				if(!deviceDetail.isEmpty()) {
					params.put("patientId",deviceDetail.toString());
				}else{
					// An empty list is sent as an empty string rather than "[]".
					params.put("patientId","");
				}

				ArrayList<String> deviceDetail1 = database.getAllConsult();
				// Consultation ids are sent in the same bracketed form, or as an empty string when
				// none are found.
				if(!deviceDetail1.isEmpty()) {
					params.put("consultId",deviceDetail1.toString());
				}else{
					params.put("consultId","");
				}
				// Device id and device user name come straight from the intent extras.
				params.put("deviceid",deviceId);
				params.put("deviceusername",deviceName);
				Log.d("SyncServerData",""+params);
				return params;
			}
			// The Content-Type header is set explicitly to match the form-encoded body from
			// getParams.
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
		};
		// Timeout of 200000 ms with one retry and multiplier 1.0: the retry's timeout becomes
		// 200000 + 200000 × 1.0 = 400000 ms, so a failing request can take about 600 seconds
		// before the error listener runs.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(200000,1,1.0f));

		// Queuing starts the request; onHandleIntent then returns while the reply is still
		// pending.
		requestQueue.add(stringRequest);
	}

}
