/*
 * Builds JSON payloads from the local consultation database for upload. getJsonObject(Context,
 * String) serializes one stored consultation per call: the consultation row plus every related
 * record (complaints, diagnoses, medications, vitals, device readings and files read from disk).
 * Each record type goes into its own keyed section. The public counter m is shared state that
 * selects which consultation is sent and moves on after each call, so callers walk the list by
 * calling repeatedly until an empty object comes back. In "nurse" mode only consultations whose
 * patient already has a real id are eligible. getJsonObject(String[], String[]) separately wraps
 * parallel key and value arrays into a Patient_Register array.
 */
package com.brilarix.remedi_mobile.httpRequests;

import android.content.Context;
import android.util.Log;

import com.brilarix.remedi_mobile.doctor.diagnostic.Bp_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Cholesterol_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.ComplaintsDetails;
import com.brilarix.remedi_mobile.doctor.diagnostic.ConsultationDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.DiagReferralDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.DiagnosticIntDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Ecg_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.FetalDopper_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Glucose_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Hemoglobin_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Lipid_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Parameters_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.PatientHistoryDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.RecommendationDetails;
import com.brilarix.remedi_mobile.doctor.diagnostic.SpirometerDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Spo2_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Stethoscope_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Temperature_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Urine_Test_Detail;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.consultation.diagnosis.Chapter;
import com.brilarix.remedi_mobile.nurse.consultation.medication.MedicineDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequests
{
	String url;
	Context context;
	 /**
	  * Real patient id shared across the method: first reused while filtering consultations, then
	  * overwritten with the id of the consultation being serialized and copied into most child
	  * records as patientId.
	  */
	 String realPatId;
	/**
	 * Cursor into the eligible consultation list. It persists across calls on the same instance
	 * and is only ever incremented, so each call serializes the consultation at this index and
	 * advances it by one.
	 */
	public int m=0;

	/**
	 * Returns the payload for the consultation at index m, or an empty JSONObject when m is past
	 * the end of the eligible list. status must be non-null; it is compared case-insensitively
	 * with "nurse" to decide whether unregistered patients are filtered out.
	 */
	public JSONObject getJsonObject(Context context,String status)
	{
		url = Config.getInstance(context).getProperty("PATIENTS_OPERATION_URL");
		// One database connection serves every query below. It is opened here and closed just
		// before the return.
		MyDatabase db=new MyDatabase(context);
		db.open();
		List<MedicineDetails> medicine=new ArrayList<MedicineDetails>();
		List<Chapter> diagnosis=new ArrayList<Chapter>();
		ArrayList<ConsultationDetail> consultation= new ArrayList<ConsultationDetail>();
		ArrayList<ComplaintsDetails> complaints=new ArrayList<ComplaintsDetails>();
		ArrayList<RecommendationDetails> recommendation= new ArrayList<RecommendationDetails>();
		ArrayList<DiagnosticIntDetail> investigation= new ArrayList<DiagnosticIntDetail>();
		ArrayList<DiagnosticIntDetail> intervention= new ArrayList<DiagnosticIntDetail>();

		ArrayList<Bp_parameterDetail> bpList=new ArrayList<Bp_parameterDetail>();
		ArrayList<Cholesterol_parameterDetail> cholesterolList=new ArrayList<Cholesterol_parameterDetail>();
		ArrayList<Hemoglobin_parameterDetail> hemoglobinList=new ArrayList<Hemoglobin_parameterDetail>();
		ArrayList<Spo2_parameterDetail> spo2List=new ArrayList<Spo2_parameterDetail>();
		ArrayList<Stethoscope_parameterDetail> stethoscopeList=new ArrayList<Stethoscope_parameterDetail>();
		ArrayList<Temperature_parameterDetail> temperatureList=new ArrayList<Temperature_parameterDetail>();
		ArrayList<Parameters_parameterDetail> parametersList=new ArrayList<Parameters_parameterDetail>();
		ArrayList<PatientHistoryDetail> patienthistory=new ArrayList<PatientHistoryDetail>();
			ArrayList<DiagReferralDetail> referrals=new ArrayList<DiagReferralDetail>();
		ArrayList<Ecg_parameterDetail> ecgList=new ArrayList<Ecg_parameterDetail>();
		ArrayList<FetalDopper_parameterDetail> fetaldopplerList=new ArrayList<FetalDopper_parameterDetail>();
		ArrayList<Lipid_parameterDetail> lipidList=new ArrayList<Lipid_parameterDetail>();
		ArrayList<Glucose_parameterDetail> glucoseList=new ArrayList<Glucose_parameterDetail>();
		ArrayList<SpirometerDetail> spiroList=new ArrayList<SpirometerDetail>();
		ArrayList<Urine_Test_Detail> urineList=new ArrayList<Urine_Test_Detail>();


		ArrayList<String> realIdArrayList=new ArrayList<String>();
		ArrayList<ConsultationDetail> consultation1= new ArrayList<ConsultationDetail>();

		// Every call re-reads the full consultation table. m indexes into this fresh list each
		// time, so its order must stay stable between calls; rows inserted or removed earlier in
		// the order shift which consultation m points at.
		consultation = db.checkConsultationTable();



		// Any status other than "nurse" in any letter case skips the real-id filter and sends
		// consultations regardless of patient registration.
		if(status.equalsIgnoreCase("nurse"))
		{
			// only consultations whose patient already has a real id are sent
			for (int i = 0; i < consultation.size(); i++)
			{
				// A null from checkRealId means the patient has no real id yet, so that
				// consultation is left out of this pass.
				realPatId=db.checkRealId(consultation.get(i).getPatId());
				if(realPatId != null)
				{
					realIdArrayList.add(consultation.get(i).getConsulId());
				}

			}
				// With no eligible ids the query is skipped and consultation1 stays the empty
				// list, so the m check below fails and an empty object is returned.
				if(realIdArrayList.size()>0)
				{
					consultation1=db.checkConsultationTableWithRealId(realIdArrayList);
				}

		}
		else
		{
			// Shares the same list object, so both branches feed an identical index-based lookup
			// below.
			consultation1=consultation;
		}

		JSONObject jsonobj=new JSONObject();

		// Example: with 3 eligible consultations, calls with m = 0, 1 and 2 each produce a payload
		// and leave m at 1, 2 and 3. A fourth call finds 3 < 3 false, returns {} and leaves m at
		// 3.
		if(m<consultation1.size())
		{
			// All child queries are keyed by the same consultation id, so every section of the
			// payload belongs to one consultation.
			complaints=db.checkComplaintsTable(consultation1.get(m).getConsulId());
			diagnosis=db.query_prms_diagnosis(consultation1.get(m).getConsulId());
			intervention=db.checkInterventionTable(consultation1.get(m).getConsulId());
			medicine=db.query_prms_medication(consultation1.get(m).getConsulId());
			recommendation=db.checkRecomTable(consultation1.get(m).getConsulId());
			bpList=db.checkBpTable(consultation1.get(m).getConsulId());
			cholesterolList=db.checkCholesterolTable(consultation1.get(m).getConsulId());
			hemoglobinList=db.checkHemoglobinTable(consultation1.get(m).getConsulId());
			spo2List=db.checkSpo2Table(consultation1.get(m).getConsulId());
			stethoscopeList=db.checkStethoscopeTable(consultation1.get(m).getConsulId());
			temperatureList=db.checkTemperatureTable(consultation1.get(m).getConsulId());
			parametersList=db.checkParametersTable(consultation1.get(m).getConsulId());
			patienthistory=db.checkPatienthistoryTable(consultation1.get(m).getConsulId());
			referrals=db.CheckReferralTable(consultation1.get(m).getConsulId());
			ecgList=db.checkEcgTable(consultation1.get(m).getConsulId());
			fetaldopplerList=db.checkFetaldopplerTable(consultation1.get(m).getConsulId());
			lipidList=db.checkLipidTable(consultation1.get(m).getConsulId());
			glucoseList=db.checkGlucoseTable(consultation1.get(m).getConsulId());
			spiroList=db.checkSpiroTable(consultation1.get(m).getConsulId());
			urineList=db.checkUrineTable(consultation1.get(m).getConsulId());

			// Flags are "1" when at least one reading of that device exists for this consultation
			// and "0" otherwise. They are only written into the prms_parameters entries.
			String isEcgTaken="0";
			String isStethoTaken="0";
			String isfetalTaken="0";
			if(ecgList.size()>0)
			{
				isEcgTaken="1";
			}
			if(stethoscopeList.size()>0)
			{
				isStethoTaken="1";
			}
			if(fetaldopplerList.size()>0)
			{
				isfetalTaken="1";
			}


			try
			{
				JSONArray cons=new JSONArray();

					JSONObject consuldetails=new JSONObject();
					// In the non-nurse path no filter ran, so this can be null for a patient
					// without a real id, and that value is copied into every child record that
					// uses realPatId.
					realPatId=db.checkRealId(consultation1.get(m).getPatId());
					consuldetails.accumulate("patientId",realPatId);
					consuldetails.accumulate("nurseId",consultation1.get(m).getNurseId());
					consuldetails.accumulate("doctorId",consultation1.get(m).getDoctorId());
					consuldetails.accumulate("slotId",consultation1.get(m).getSlotId());

					// Input pattern for the stored createdAt text. Parsing and the later
					// formatting both use the device's default time zone.
					SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String createdAT="";
					// Pre-set to the raw stored value so a ParseException leaves the original text
					// in the payload instead of an empty string.
					createdAT=consultation1.get(m).getCreatedAt();
					try
					{
						Date date = inputFormatter.parse(consultation1.get(m).getCreatedAt());

					// The Calendar's zone is UTC and the fields are shifted by a fixed amount on
					// the absolute instant. Example: a stored 10:00:00 becomes 04:30:00, and
					// 03:00:00 rolls back to 21:30:00 on the previous day.
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
					calendar.setTime(date);

					// shift the timestamp back by 5 hours 30 minutes
					calendar.add(Calendar.HOUR_OF_DAY, -5);
					calendar.add(Calendar.MINUTE, -30);
					date = calendar.getTime();

					createdAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}

				// The same shifted timestamp is sent as both createdAt and apptdate.
				consuldetails.accumulate("createdAt",createdAT);
				consuldetails.accumulate("apptdate",createdAT);
					consuldetails.accumulate("status",consultation1.get(m).getStatus());
					consuldetails.accumulate("domain",consultation1.get(m).getDomain());
					consuldetails.accumulate("islocalconsultation",consultation1.get(m).getLocalConsul());
					String newId=db.getNewId(consultation1.get(m).getConsulId());
					// When no new consultation id is stored, the literal text "null" is sent so
					// the key is always present with a string value.
					if(newId==null)
					{
						consuldetails.accumulate("newConsultationId","null");
					}
					else
					{
						consuldetails.accumulate("newConsultationId",newId);
					}
					consuldetails.accumulate("consultationId",consultation1.get(m).getConsulId());

				// consultationdetail is an array holding exactly one object, the current
				// consultation.
				cons.put(consuldetails);
				jsonobj.accumulate("consultationdetail", cons);


				// Each child section is added only when its query returned rows, so a missing key
				// in the payload means no rows rather than an empty array.
				if(complaints.size()>0)
				{
					JSONArray complaint=new JSONArray();
					for(int i=0;i<complaints.size();i++)
					{
						JSONObject compl=new JSONObject();
						// patientId comes from the real id looked up for the consultation, not
						// from the complaint row itself.
						compl.accumulate("patientId", realPatId);
						compl.accumulate("consultationId", complaints.get(i).getConsultation_Id());
						compl.accumulate("complaint", complaints.get(i).getComplaint_name());
						compl.accumulate("duration", complaints.get(i).getDuration());
						compl.accumulate("spec", complaints.get(i).getTime());
						complaint.put(compl);
					}
					jsonobj.accumulate("prms_complaint", complaint);
				}

				if(diagnosis.size()>0)
				{
					JSONArray diagno=new JSONArray();
					for(int i=0;i<diagnosis.size();i++)
					{
						JSONObject diagnos=new JSONObject();
						diagnos.accumulate("patientId", realPatId);
						diagnos.accumulate("consultationId",diagnosis.get(i).getConsulId());
						diagnos.accumulate("icdCode",diagnosis.get(i).getIcdCode());
						diagnos.accumulate("diagnosisCategory", diagnosis.get(i).getParentId());
						Log.d("diagnosisCategory", ""+diagnosis.get(i).getParentId());
						diagnos.accumulate("diagnosis", diagnosis.get(i).getName());
						// isProvisional is filled from the Chapter row's getId value, and
						// diagnosisCategory from its parent id.
						diagnos.accumulate("isProvisional", diagnosis.get(i).getId());
						diagno.put(diagnos);
					}
					jsonobj.accumulate("prms_diagnosis",diagno);
				}
				if(recommendation.size()>0)
				{
					JSONArray recom=new JSONArray();
					for(int i=0;i<recommendation.size();i++)
					{
						JSONObject recomm=new JSONObject();
						recomm.accumulate("patientId", realPatId);
						recomm.accumulate("consultationId",recommendation.get(i).getConsultId());
						// instructionCategory takes the getSpinner value and instruction takes
						// getTextOrSpinner, so free text and list choices share one field.
						recomm.accumulate("instructionCategory", recommendation.get(i).getSpinner());
						recomm.accumulate("instruction", recommendation.get(i).getTextOrSpinner());
						recom.put(recomm);
					}
					jsonobj.accumulate("prms_instruction", recom);
				}
				if(intervention.size()>0)
				{
					// Rows from checkInterventionTable are serialized under the prms_investigation
					// key with isMandatory taken from getYesOrno.
					JSONArray investi=new JSONArray();
					for(int i=0;i<intervention.size();i++)
					{
						JSONObject investic=new JSONObject();
						investic.accumulate("patientId", realPatId);
						investic.accumulate("consultationId",intervention.get(i).getConsul_id());
						investic.accumulate("labId", intervention.get(i).getLabId());
						investic.accumulate("test", intervention.get(i).getTest());
						investic.accumulate("isMandatory", intervention.get(i).getYesOrno());
						investi.put(investic);
					}
					jsonobj.accumulate("prms_investigation", investi);
				}
				if(medicine.size()>0)
				{
					JSONArray medi=new JSONArray();
					for(int i=0;i<medicine.size();i++)
					{
						JSONObject medic=new JSONObject();
						medic.accumulate("consultationId",medicine.get(i).getCid());
						medic.accumulate("patientId", realPatId);
						medic.accumulate("medicineName", medicine.get(i).getMedicine());
						medic.accumulate("dose", medicine.get(i).getDose());
						medic.accumulate("frequency", medicine.get(i).getFrequency());
						medic.accumulate("numberOfDays", medicine.get(i).getDays());
						medic.accumulate("specialInstruction", medicine.get(i).getInstruction());
						medi.put(medic);
					}
					jsonobj.accumulate("prms_medication", medi);
				}
				if(bpList.size()>0)
				{
					JSONArray bparr=new JSONArray();
					for(int i=0;i<bpList.size();i++)
					{
						JSONObject bpobj=new JSONObject();
						bpobj.accumulate("consultationId",bpList.get(i).getConsultationId());
						bpobj.accumulate("reading_number",bpList.get(i).getReading_number());
						bpobj.accumulate("bp_systolic",bpList.get(i).getBp_systolic());
						bpobj.accumulate("bp_diastolic",bpList.get(i).getBp_diastolic());
						bpobj.accumulate("bp_pulse_rate",bpList.get(i).getBp_pulse_rate());
						bpobj.accumulate("bp_current_pressure",bpList.get(i).getBp_current_pressure());

						// Writes the three BP values to logcat for each reading.
						Log.d("bp_systolic==",""+ bpList.get(i).getBp_systolic());
						Log.d("bp_diastolic==",""+ bpList.get(i).getBp_diastolic());
						Log.d("bp_pulse_rate==",""+ bpList.get(i).getBp_pulse_rate());

						bparr.put(bpobj);
					}
					jsonobj.accumulate("prms_parameter_bp", bparr);
				}

				if(cholesterolList.size()>0)
				{
					JSONArray cholarr=new JSONArray();
					for(int i=0;i<cholesterolList.size();i++)
					{
						JSONObject cholobj=new JSONObject();
						// This section and several device sections spell the key as lowercase
						// consultationid, unlike consultationId elsewhere; the receiving side has
						// to match each spelling exactly.
						cholobj.accumulate("consultationid",cholesterolList.get(i).getConsultationid());
						cholobj.accumulate("cholesterol",cholesterolList.get(i).getCholesterol());
						cholobj.accumulate("reading_number",cholesterolList.get(i).getReading_number());
						cholarr.put(cholobj);
					}
					jsonobj.accumulate("prms_parameter_cholesterol", cholarr);
				}
				if(hemoglobinList.size()>0)
				{
					JSONArray hemoarr=new JSONArray();
					for(int i=0;i<hemoglobinList.size();i++)
					{
						JSONObject hemoobj=new JSONObject();
						hemoobj.accumulate("consultationid",hemoglobinList.get(i).getConsultationid());
						hemoobj.accumulate("reading_number",hemoglobinList.get(i).getReading_number());
						hemoobj.accumulate("hemoglobin",hemoglobinList.get(i).getHemoglobin());
						hemoarr.put(hemoobj);
					}
					jsonobj.accumulate("prms_parameter_hemoglobin", hemoarr);
				}
				if(spo2List.size()>0)
				{
					// This try wraps only the SpO2 section. Any exception while building it,
					// including a file read failure, drops the whole prms_parameter_spo2 array,
					// but the rest of the payload is still built.
					try {
						JSONArray spo2arr=new JSONArray();
						for(int i=0;i<spo2List.size();i++)
						{
							JSONObject spo2obj = new JSONObject();
							spo2obj.accumulate("consultationid", spo2List.get(i).getConsultationid());
							spo2obj.accumulate("Reading_Number", spo2List.get(i).getReading_Number());
							spo2obj.accumulate("Spo2_OxygenSaturation_Percentage", spo2List.get(i).getSpo2_OxygenSaturation_Percentage());
							spo2obj.accumulate("Spo2_PulseRate", spo2List.get(i).getSpo2_PulseRate());
							// The whole recording file is read into a string and sent inline under
							// the spo2_filepath key, in place of the path.
							String spo2Datachunks=Utilss.readFileContent(spo2List.get(i).getSpo2_filepath());
							Log.d("spo2 data :","["+spo2Datachunks+"]");
							spo2obj.accumulate("spo2_filepath", spo2Datachunks);
							spo2arr.put(spo2obj);
						}
						jsonobj.accumulate("prms_parameter_spo2", spo2arr);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				if(stethoscopeList.size()>0)
				{
					JSONArray stethoscopearr=new JSONArray();
					for(int i=0;i<stethoscopeList.size();i++)
					{
						JSONObject stethoscopeobj=new JSONObject();
						stethoscopeobj.accumulate("consultationid", stethoscopeList.get(i).getConsultationid());
						// Stethoscope entries carry only the consultation id and the full file
						// content read from the stored path.
						stethoscopeobj.accumulate("stethoDataChunk", Utilss.readFileContent(stethoscopeList.get(i).getStetho_filepath()));
						stethoscopearr.put(stethoscopeobj);
					}
					jsonobj.accumulate("prms_parameter_stethoscope", stethoscopearr);
				}
				if(temperatureList.size()>0)
				{
					JSONArray temparr=new JSONArray();
					for(int i=0;i<temperatureList.size();i++)
					{
						JSONObject tempobj=new JSONObject();
						tempobj.accumulate("consultationid",temperatureList.get(i).getConsultationid());
						tempobj.accumulate("ReadingNumber",temperatureList.get(i).getReadingNumber());
						tempobj.accumulate("Temperature",temperatureList.get(i).getTemperature());
						temparr.put(tempobj);
					}
					jsonobj.accumulate("prms_parameter_temperature", temparr);
				}
				if(parametersList.size()>0)
				{
					JSONArray parameterarr=new JSONArray();
					for(int i=0;i<parametersList.size();i++)
					{
						JSONObject paramobj=new JSONObject();
						paramobj.accumulate("consultationid",parametersList.get(i).getConsultationid());
						paramobj.accumulate("patientid",realPatId);
						// Concatenating with "" turns each value into a string, so a null getter
						// result is sent as the text "null".
						paramobj.accumulate("temperature",""+parametersList.get(i).getTemperature());
						paramobj.accumulate("pulse",""+parametersList.get(i).getPulse());
						paramobj.accumulate("bpSystolic",""+parametersList.get(i).getBpSystolic());
						paramobj.accumulate("bpDiastolic",""+parametersList.get(i).getBpDiastolic());
						paramobj.accumulate("spo2_OxygenSaturation_Percentage",""+parametersList.get(i).getSpo2_OxygenSaturation_Percentage());
						paramobj.accumulate("spo2_PulseRate",""+parametersList.get(i).getSpo2_PulseRate());
						paramobj.accumulate("glucose",""+parametersList.get(i).getGlucose());
						paramobj.accumulate("cholesterol",""+parametersList.get(i).getCholesterol());
						paramobj.accumulate("hemoglobin",""+parametersList.get(i).getHemoglobin());
						// The device flags computed earlier are repeated unchanged in every
						// parameters entry of this consultation.
						paramobj.accumulate("isEcgTaken",isEcgTaken);
						paramobj.accumulate("isStethoTaken",isStethoTaken);
						paramobj.accumulate("fetaldopplerpulse",""+parametersList.get(i).getFetaldopplerpulse());
						paramobj.accumulate("total_cholesterol",""+parametersList.get(i).getTotal_cholesterol());
						paramobj.accumulate("hdl_cholesterol",""+parametersList.get(i).getHdl_cholesterol());
						paramobj.accumulate("triglycerides",""+parametersList.get(i).getTriglycerides());
						paramobj.accumulate("ldl_friedewald",""+parametersList.get(i).getLdl_friedewald());
						paramobj.accumulate("ldl_iranian",""+parametersList.get(i).getLdl_iranian());
						paramobj.accumulate("isfetalTaken",""+isfetalTaken);
						paramobj.accumulate("GLU",""+parametersList.get(i).getGlu());
						// The urine-strip fields from the parameters row are passed as returned,
						// without the string conversion used for the fields above.
						paramobj.accumulate("BIL",parametersList.get(i).getBil());
						paramobj.accumulate("KET",parametersList.get(i).getKet());
						paramobj.accumulate("SG",parametersList.get(i).getSg());
						paramobj.accumulate("BLO",parametersList.get(i).getBlo());
						paramobj.accumulate("PH",parametersList.get(i).getPh());
						paramobj.accumulate("PRO",parametersList.get(i).getPro());
						paramobj.accumulate("URO",parametersList.get(i).getUro());
						paramobj.accumulate("NIT",parametersList.get(i).getNit());
						paramobj.accumulate("LEU",parametersList.get(i).getLeu());
						parameterarr.put(paramobj);

					}
					jsonobj.accumulate("prms_parameters", parameterarr);

				}
				if(patienthistory.size()>0)
				{
					JSONArray phistory=new JSONArray();
					for(int i=0;i<patienthistory.size();i++)
					{
						JSONObject phobj=new JSONObject();
						phobj.accumulate("patientId",realPatId);
						phobj.accumulate("consultationId",patienthistory.get(i).getConsultationId());

						phobj.accumulate("History_Of_Present_Illness",patienthistory.get(i).getHistory_Of_Present_Illness());
						phobj.accumulate("Personal_History",patienthistory.get(i).getPersonal_History());
						phobj.accumulate("Past_Medical_Surgical_History",patienthistory.get(i).getPast_Medical_Surgical_History());

						phobj.accumulate("Family_History",patienthistory.get(i).getFamily_History());
						phobj.accumulate("Current_And_Recent_Medications",patienthistory.get(i).getCurrent_And_Recent_Medications());
						phobj.accumulate("Medical_Allergies",patienthistory.get(i).getMedical_Allergies());
						phobj.accumulate("Other_Allergies_Or_Sensitivities",patienthistory.get(i).getOther_Allergies_Or_Sensitivities());
						phobj.accumulate("Additional_Notes",patienthistory.get(i).getAdditional_Notes());
						phobj.accumulate("Physical_Examination",patienthistory.get(i).getPhysical_Examination());
						phistory.put(phobj);

					}
					jsonobj.accumulate("prms_patienthistory", phistory);
				}
				if(referrals.size()>0)
				{
					JSONArray refer=new JSONArray();
					for(int i=0;i<referrals.size();i++)
					{
						JSONObject diagrefer=new JSONObject();
						diagrefer.accumulate("patientId", realPatId);
						diagrefer.accumulate("consultationId",referrals.get(i).getConsulId());
						diagrefer.accumulate("referralId", referrals.get(i).getReferralId());
						diagrefer.accumulate("referralName", referrals.get(i).getSpeciality());
						refer.put(diagrefer);
					}
					jsonobj.accumulate("prms_referrals",refer);
				}
				if(ecgList.size()>0)
				{
					JSONArray ecgarr=new JSONArray();
					for(int i=0;i<ecgList.size();i++)
					{
						JSONObject ecgobj=new JSONObject();
						ecgobj.accumulate("consultationid",ecgList.get(i).getConsultationid());
						ecgobj.accumulate("reading_number",ecgList.get(i).getReading_number());
						ecgobj.accumulate("pulse",ecgList.get(i).getPulse());
						ecgobj.accumulate("ecg_filepath", Utilss.readFileContent(ecgList.get(i).getEcg_filepath()));
						ecgarr.put(ecgobj);
					}
					jsonobj.accumulate("prms_parameter_ecg",ecgarr);
				}

				if(fetaldopplerList.size()>0)
				{
					// Logs how many fetal doppler rows are being sent.
					Log.d("fetal data in http",""+fetaldopplerList.size());
					JSONArray fetaldopplerArr=new JSONArray();
					for(int i=0;i<fetaldopplerList.size();i++)
					{
						JSONObject fetaldopplerObject=new JSONObject();
						fetaldopplerObject.accumulate("consultationid",fetaldopplerList.get(i).getConsultationid());
						fetaldopplerObject.accumulate("fetaldopplerpulse",fetaldopplerList.get(i).getFetaldopplerpulse());

						String fileData=Utilss.readFileContent(fetaldopplerList.get(i).getFetal_filepath());

						// Puts a newline between adjacent bracketed readings so each reading sits
						// on its own line.
						fileData=    fileData.replace("][","]\n[");

						// Cuts off a trailing partial reading. Example: "[1,2][3,4][5" becomes
						// "[1,2]\n[3,4]\n[5" and then "[1,2]\n[3,4]". With no ']' at all,
						// lastIndexOf gives -1 and the result is an empty string.
						String newdata=fileData.substring(0,fileData.lastIndexOf(']')+1);

						fetaldopplerObject.accumulate("fetalDataChunk", newdata);   // one reading per line, cut after the last complete reading

						fetaldopplerArr.put(fetaldopplerObject);
					}
					jsonobj.accumulate("prms_parameter_fetaldoppler",fetaldopplerArr);
				}

				if(lipidList.size()>0)
				{
					JSONArray lipidarr=new JSONArray();
					for(int i=0;i<lipidList.size();i++)
					{
						JSONObject lipidobj=new JSONObject();
						lipidobj.accumulate("consultationId",lipidList.get(i).getConsultationId());
						lipidobj.accumulate("total_cholesterol",lipidList.get(i).getTotal_cholesterol());
						lipidobj.accumulate("hdl_cholesterol",lipidList.get(i).getHdl_cholesterol());
						lipidobj.accumulate("triglycerides",lipidList.get(i).getTriglycerides());
						lipidobj.accumulate("ldl_friedewald",lipidList.get(i).getLdl_friedewald());
						lipidobj.accumulate("ldl_iranian",lipidList.get(i).getLdl_iranian());
						lipidobj.accumulate("reading_number",lipidList.get(i).getReading_number());
						lipidarr.put(lipidobj);
					}
					jsonobj.accumulate("prms_parameter_lipid",lipidarr);
				}

				// Urine test rows use their own stored consultation and patient ids rather than
				// realPatId.
				if(urineList.size()>0)
				{
					JSONArray urinearr=new JSONArray();
					for(int i=0;i<urineList.size();i++)
					{
						JSONObject urinatObject=new JSONObject();
						urinatObject.accumulate("consultationId",urineList.get(i).getCid());
						urinatObject.accumulate("patientId",urineList.get(i).getPid());
						urinatObject.accumulate("GLU",urineList.get(i).getGLU());
						urinatObject.accumulate("BIL",urineList.get(i).getBIL());
						urinatObject.accumulate("KET",urineList.get(i).getKET());
						urinatObject.accumulate("SG",urineList.get(i).getSG());
						urinatObject.accumulate("BLO",urineList.get(i).getBLO());
						urinatObject.accumulate("pH",urineList.get(i).getPH());
						urinatObject.accumulate("PRO",urineList.get(i).getPRO());
						urinatObject.accumulate("URO",urineList.get(i).getURO());
						urinatObject.accumulate("NIT",urineList.get(i).getNIT());
						urinatObject.accumulate("LEU",urineList.get(i).getLEU());
						urinearr.put(urinatObject);
					}
					jsonobj.accumulate("prms_parameter_urine_test",urinearr);
				}

				if(glucoseList.size()>0)
				{
					JSONArray glucarr=new JSONArray();
					for(int i=0;i<glucoseList.size();i++)
					{
						JSONObject glucoobj=new JSONObject();
						glucoobj.accumulate("consultationid",glucoseList.get(i).getConsultationid());
						glucoobj.accumulate("glucose",glucoseList.get(i).getGlucose());
						glucoobj.accumulate("reading_number",glucoseList.get(i).getReading_number());
						glucarr.put(glucoobj);
					}
					jsonobj.accumulate("prms_parameter_glucose",glucarr);
				}

				if(spiroList.size()>0)
				{
					JSONArray spirarr=new JSONArray();
					for(int i=0;i<spiroList.size();i++)
					{
						JSONObject spiroObject=new JSONObject();
						// Each spirometer entry holds the full recording file content plus the
						// derived measures. No consultation id key is written, so the link to the
						// consultation comes only from being in this payload.
						spiroObject.accumulate("spiroDataChunk",Utilss.readFileContent(spiroList.get(i).getSpiro_filepath()));
						spiroObject.accumulate("FVC",spiroList.get(i).getFvc());
						spiroObject.accumulate("FEV1",spiroList.get(i).getFev1());
						spiroObject.accumulate("FEV1_per",spiroList.get(i).getFev1percent());
						spiroObject.accumulate("FEF25",spiroList.get(i).getFef25());
						spiroObject.accumulate("FEF50",spiroList.get(i).getFef50());
						spiroObject.accumulate("FEF75",spiroList.get(i).getFef75());
						spiroObject.accumulate("PEF",spiroList.get(i).getPef());
						spiroObject.accumulate("TV",spiroList.get(i).getTv());
						spiroObject.accumulate("TLC",spiroList.get(i).getTlc());
						spirarr.put(spiroObject);
					}
					jsonobj.accumulate("prms_parameter_spiro",spirarr);
				}

			} catch (JSONException e)
			{
				// On a JSONException the sections added so far stay in jsonobj and are returned as
				// a partial payload.
				e.printStackTrace();
			}

			// Incremented outside the try, so a consultation whose serialization failed is not
			// retried on the next call.
			m++;

			// Logs the complete payload, including any inline file contents.
			Log.d("classjsonobject",jsonobj.toString());
		}
		// Reached on both paths, an empty result and a built payload, so the connection opened
		// above is released before returning.
		db.close();
		return jsonobj;
	}
	/**
	 * Pairs str[i] as key with str2[i] as value inside one object and returns it as
	 * {"Patient_Register":[{...}]}. Example: keys {"name","age"} with values {"A","30"} give
	 * {"Patient_Register":[{"name":"A","age":"30"}]}.
	 */
	public JSONObject getJsonObject(String[] str,String[] str2)
	{
		JSONObject object=new JSONObject();
		JSONObject details=new JSONObject();
		// str2 must be at least as long as str; extra values in str2 are ignored. Empty arrays
		// give a single empty object in the array.
		for(int i=0;i<str.length;i++)
		{
			try {
				// accumulate gathers a repeated key's values into a JSON array instead of
				// overwriting. A failure on one pair is only printed, and the loop goes on with
				// the next key.
				details.accumulate(str[i],str2[i]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The single details object is wrapped in an array, so the registration is always sent as
		// an array of one.
		JSONArray registration=new JSONArray();
		registration.put(details);
		try {
			object.put("Patient_Register", registration);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}


}
