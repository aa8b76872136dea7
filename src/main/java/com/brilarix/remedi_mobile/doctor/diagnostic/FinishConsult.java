/*
 * Builds JSON upload payloads from consultations stored in the local database, one consultation
 * per call, plus a small registration payload built from parallel key and value arrays. The
 * context-based getJsonObject re-reads the consultation list for the nurse on every call and picks
 * the entry at index m. It then queries each related table for that consultation id (complaints,
 * diagnoses, vitals, device readings, history, referrals) and adds every non-empty result under
 * its own key. m is advanced only after a payload is built, so repeated calls walk the list in
 * order. The realPatId field is shared between the filtering step and the payload sections.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

import android.content.Context;
import android.util.Log;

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

public class FinishConsult {
	/**
	 * Set from the PATIENTS_OPERATION_URL configuration property each time the context-based
	 * getJsonObject runs.
	 */
	String url ;
	Context context;
	/**
	 * Cursor into the consultation list, advanced after each built payload. Example: with 3
	 * consultations, calls one to three build entries 0, 1 and 2, and the fourth call returns an
	 * empty object. Because the list is re-queried on every call, rows added or removed between
	 * calls shift which consultation a given m points to.
	 */
	public int m=0;
	/**
	 * Holds the real patient id. It is overwritten during nurse filtering, then set again for the
	 * chosen consultation before any section that reads it.
	 */
	String realPatId;
		
			/**
			 * Returns the payload for consultation m, or an empty JSONObject when m is at or
			 * beyond the list size. roleType "nurse" (any case) enables the real-id filter, and
			 * any other role uses the rows as returned for nurseId.
			 */
			public JSONObject getJsonObject(Context context,String roleType,String nurseId){
				
				Config config= Config.getInstance(context);
				url = config.getProperty("PATIENTS_OPERATION_URL");
				
				// The database is opened before the try so that the finally block closes it on
				// both return paths.
				MyDatabase db = new MyDatabase(context);
				db.open();
				try {
				
				// These empty lists only serve as defaults; the ones that are used are replaced by
				// query results for the selected consultation.
				ArrayList<ComplaintsDetails> c=new ArrayList<ComplaintsDetails>(); 
				List<Chapter> d=new ArrayList<Chapter>();
				ArrayList<DiagnosticIntDetail> de=new ArrayList<DiagnosticIntDetail>();
				
				List<MedicineDetails> med=new ArrayList<MedicineDetails>();
				List<MedicineDetails> med1=new ArrayList<MedicineDetails>();
				ArrayList<RecommendationDetails> r=new ArrayList<RecommendationDetails>();
				ArrayList<RecommendationDetails> r1=new ArrayList<RecommendationDetails>();
				ArrayList<Bp_parameterDetail> bp=new ArrayList<Bp_parameterDetail>();
				ArrayList<Bp_parameterDetail> bp1=new ArrayList<Bp_parameterDetail>();
				ArrayList<Cholesterol_parameterDetail> cholD1=new ArrayList<Cholesterol_parameterDetail>();
				ArrayList<Cholesterol_parameterDetail> cholD2=new ArrayList<Cholesterol_parameterDetail>();
				ArrayList<Hemoglobin_parameterDetail> hemoD1=new ArrayList<Hemoglobin_parameterDetail>();
				ArrayList<Hemoglobin_parameterDetail> hemoD2=new ArrayList<Hemoglobin_parameterDetail>();
				ArrayList<Spo2_parameterDetail> spo1=new ArrayList<Spo2_parameterDetail>();
				ArrayList<Spo2_parameterDetail> spo2=new ArrayList<Spo2_parameterDetail>();
				ArrayList<Stethoscope_parameterDetail> sth1=new ArrayList<Stethoscope_parameterDetail>();
				ArrayList<Stethoscope_parameterDetail> sth2=new ArrayList<Stethoscope_parameterDetail>();
				ArrayList<Temperature_parameterDetail> temp1=new ArrayList<Temperature_parameterDetail>();
				ArrayList<Temperature_parameterDetail> temp2=new ArrayList<Temperature_parameterDetail>();
				ArrayList<Parameters_parameterDetail> para=new ArrayList<Parameters_parameterDetail>();
				ArrayList<PatientHistoryDetail> patienthis =new ArrayList<PatientHistoryDetail>();
				ArrayList<DiagReferralDetail> ref=new ArrayList<DiagReferralDetail>();
				ArrayList<Ecg_parameterDetail> ecgD1=new ArrayList<Ecg_parameterDetail>();
				ArrayList<FetalDopper_parameterDetail>fetalD1 =new ArrayList<FetalDopper_parameterDetail>();
				ArrayList<Lipid_parameterDetail>lipidD1 =new ArrayList<Lipid_parameterDetail>();
				ArrayList<Glucose_parameterDetail>gluD1 =new ArrayList<Glucose_parameterDetail>();
				ArrayList<SpirometerDetail>spiD1 =new ArrayList<SpirometerDetail>();
				ArrayList<Urine_Test_Detail>uriD1 =new ArrayList<Urine_Test_Detail>();
				ArrayList<ConsultationDetail> consultList=new ArrayList<ConsultationDetail>();
				
				ArrayList<String> consulIds=new ArrayList<String>();

				ArrayList<ConsultationDetail> consultList1=db.checkConsultationTable(nurseId);
				
				// Nurse mode keeps only consultations whose patient already has a real id and then
				// re-reads them by consultation id. Example: rows A (real id found) and B
				// (checkRealId returns null) give consulIds [A], so only A can be sent.
				if(roleType.equalsIgnoreCase("nurse"))
				{
					
					for (int i = 0; i <consultList1.size(); i++) 
						{
							String r_Sid=consultList1.get(i).getPatId();
							realPatId=db.checkRealId(r_Sid);
							if(realPatId!=null)
							{
								consulIds.add(consultList1.get(i).getConsulId());
							}
						}
					// With no qualifying ids, consultList stays empty, the m check below fails,
					// and an empty object is returned.
					if(consulIds.size()>0)
					{
						consultList=db.checkConsultationTableWithRealId(consulIds);
					}
						
				}
				else
				{
					consultList=consultList1;
				}
			
			JSONObject json=new JSONObject();
			// The payload is built only while m is in range; otherwise m is not advanced.
			if(m<consultList.size())
			
			{
				
			// Every section query below is keyed by the same consultation id, so all sections
			// describe one consultation.
			c=db.checkComplaintsTable(consultList.get(m).getConsulId());
			
			d=db.query_prms_diagnosis(consultList.get(m).getConsulId());
			
			de=db.checkInterventionTable(consultList.get(m).getConsulId());
			
			med=db.query_prms_medication(consultList.get(m).getConsulId());
			
			r=db.checkRecomTable(consultList.get(m).getConsulId());
			
			bp=db.checkBpTable(consultList.get(m).getConsulId());
			
			cholD1=db.checkCholesterolTable(consultList.get(m).getConsulId());
			
			hemoD1=db.checkHemoglobinTable(consultList.get(m).getConsulId());
			
			spo1=db.checkSpo2Table(consultList.get(m).getConsulId());
			
			sth1=db.checkStethoscopeTable(consultList.get(m).getConsulId());
			
			temp1=db.checkTemperatureTable(consultList.get(m).getConsulId());
			
			para=db.checkParametersTable(consultList.get(m).getConsulId());
			
			patienthis=db.checkPatienthistoryTable(consultList.get(m).getConsulId());
			
			ref=db.CheckReferralTable(consultList.get(m).getConsulId());
			
			ecgD1=db.checkEcgTable(consultList.get(m).getConsulId());
			
			fetalD1=db.checkFetaldopplerTable(consultList.get(m).getConsulId());
			
			lipidD1=db.checkLipidTable(consultList.get(m).getConsulId());
			
			
			gluD1=db.checkGlucoseTable(consultList.get(m).getConsulId());
			
			spiD1=db.checkSpiroTable(consultList.get(m).getConsulId());
			
			uriD1=db.checkUrineTable(consultList.get(m).getConsulId());
			
			// These flags are sent as the strings "0" or "1" inside each prms_parameters row. They
			// depend only on whether any ECG, stethoscope or fetal doppler rows exist.
			String isEcgTaken="0";
			if(ecgD1.size()>0)
				isEcgTaken="1";
			String isStethoTaken="0";
			if(sth1.size()>0)
				isStethoTaken="1";
			String isfetalTaken="0";
			if(fetalD1.size()>0)
				isfetalTaken="1";
			
		// A JSONException anywhere here stops the remaining sections. The partly built json is
		// still returned and m still advances, so that consultation is not retried on the next
		// call.
		try{
			
			JSONArray cArr=new JSONArray();
			// Runs exactly once, wrapping the single consultation header in an array.
			for(int k=0;k<1;k++){
			
					JSONObject b = new JSONObject();
					
					// The assignment inside the argument refreshes realPatId for this
					// consultation's patient. The later sections that stamp patientId read this
					// value.
					b.accumulate("patientId", realPatId=db.checkRealId(consultList.get(m).getPatId()));
					b.accumulate("nurseId", consultList.get(m).getNurseId());
					b.accumulate("doctorId", consultList.get(m).getDoctorId());
					b.accumulate("slotId", consultList.get(m).getSlotId());
					// The parser and the formatter below both use the default time zone. The UTC
					// calendar therefore only moves the instant, and the output text is the stored
					// text minus 5h30m.
					SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String cDate=consultList.get(m).getCreatedAt();
					// falls back to the stored value when it cannot be parsed
					String formattedDate = cDate;
					try {
					Date date = sdff.parse(consultList.get(m).getCreatedAt());
					
					// shift the creation time back by 5:30 hours
					Calendar cal = Calendar.getInstance();
					// Example: a stored time of 14:10:00 becomes 08:40:00 on the same day.
					// 03:00:00 becomes 21:30:00 on the previous day, because the calendar rolls
					// the date back.
					cal.setTimeZone(TimeZone.getTimeZone("UTC"));
					cal.setTime(date);
					cal.add(Calendar.HOUR_OF_DAY, -5);
					cal.add(Calendar.MINUTE, -30);
					Date newDate = cal.getTime();

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			        formattedDate=sdf.format(newDate);
					
					
					} catch (ParseException e) {
					e.printStackTrace();
					}
					
					// createdAt and apptdate always carry the same value, shifted or raw.
					b.accumulate("createdAt",formattedDate);
					b.accumulate("apptdate", formattedDate);
					
					b.accumulate("status", consultList.get(m).getStatus());
					
					b.accumulate("domain", consultList.get(m).getDomain());
					
					b.accumulate("islocalconsultation", consultList.get(m).getLocalConsul());
					// When getNewId returns null, the literal text "null" is sent rather than an
					// empty value.
					String nCid=db.getNewId(consultList.get(m).getConsulId());
					if(nCid==null)
						b.accumulate("newConsultationId","null" );
					else
						b.accumulate("newConsultationId",nCid);
					
					b.accumulate("consultationId", consultList.get(m).getConsulId());

					b.accumulate("reviewBy", consultList.get(m).getReviewBY());

					cArr.put(b);
			}
				// cArr is created just above, so consultationdetail is added to every built
				// payload.
				if(cArr!=null){

					json.accumulate("consultationdetail", cArr);
					
		
				}
				
		/****************************prms_complaint********************************/
		if(c.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<c.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("patientId",realPatId);
					object.accumulate("consultationId",c.get(i).getConsultation_Id());
					object.accumulate("complaint",c.get(i).getComplaint_name());
					object.accumulate("duration",c.get(i).getDuration());
					object.accumulate("spec",c.get(i).getTime());
					bArr.put(object);
					
				}
				json.accumulate("prms_complaint", bArr);
		}
		
		/*****************************prms_diagnosis*******************************/
		if(d.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<d.size();i++)
				{
					JSONObject object= new JSONObject();
					
					object.accumulate("patientId",realPatId);
					object.accumulate("consultationId",d.get(i).getConsulId());
					object.accumulate("icdCode",d.get(i).getIcdCode());
					// The Chapter's parent id is sent as diagnosisCategory and its own id as
					// isProvisional.
					object.accumulate("diagnosisCategory",d.get(i).getParentId());
					Log.d("diagnosisCategory",""+d.get(i).getParentId());
					object.accumulate("diagnosis",d.get(i).getName());
					
					object.accumulate("isProvisional",d.get(i).getId());
					bArr.put(object);

				}
				json.accumulate("prms_diagnosis", bArr);
		}
		
		/*****************************prms_recommendation******************************/
		if(r.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<r.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("patientId",realPatId);
					
					object.accumulate("consultationId",r.get(i).getConsultId());
					// The spinner value becomes the category and getTextOrSpinner the instruction
					// text. The section is sent under prms_instruction.
					object.accumulate("instructionCategory",r.get(i).getSpinner());
					object.accumulate("instruction",r.get(i).getTextOrSpinner());
					bArr.put(object);
					
				}
				json.accumulate("prms_instruction", bArr);
		}
		/*********************************prms_investigation************************************/
		if(de.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<de.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("patientId",realPatId);
					object.accumulate("consultationId",de.get(i).getConsul_id());
					object.accumulate("labId",de.get(i).getLabId());
					object.accumulate("test",de.get(i).getTest());
					// The yes/no choice from the intervention row is sent as isMandatory.
					object.accumulate("isMandatory",de.get(i).getYesOrno());
					bArr.put(object);
					
				}
				json.accumulate("prms_investigation", bArr);
		}
		
		/***********************prms_medication*****************************/
		if(med.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<med.size();i++)
				{
					JSONObject prms_medication= new JSONObject();
					// One object per stored medicine, each stamped with the shared realPatId.
					prms_medication.accumulate("consultationId",med.get(i).getCid());
					prms_medication.accumulate("patientId",realPatId);
					prms_medication.accumulate("medicineName",med.get(i).getMedicine());
					prms_medication.accumulate("dose",med.get(i).getDose());
					prms_medication.accumulate("frequency",med.get(i).getFrequency());
					prms_medication.accumulate("numberOfDays",med.get(i).getDays());
					prms_medication.accumulate("specialInstruction",med.get(i).getInstruction());
					bArr.put(prms_medication);
					
				}
				json.accumulate("prms_medication", bArr);
		}
		
		/***********************prms_parameter_BP*****************************************/
		if(bp.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<bp.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("consultationId",bp.get(i).getConsultationId());
					// Several BP readings per consultation are told apart by reading_number.
					object.accumulate("reading_number",bp.get(i).getReading_number());
					object.accumulate("bp_systolic",bp.get(i).getBp_systolic());
					object.accumulate("bp_diastolic",bp.get(i).getBp_diastolic());
					object.accumulate("bp_pulse_rate",bp.get(i).getBp_pulse_rate());
					object.accumulate("bp_current_pressure",bp.get(i).getBp_current_pressure());
					Log.d("bp_systolic==", ""+bp.get(i).getBp_systolic());
					Log.d("bp_diastolic==", ""+bp.get(i).getBp_diastolic());
					Log.d("bp_pulse_rate==", ""+bp.get(i).getBp_pulse_rate());
					bArr.put(object);
					
				}
				json.accumulate("prms_parameter_bp", bArr);
		}
		
		/****************************prms_parameter_cholesterol*******************************/
		if(cholD1.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<cholD1.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("consultationid",cholD1.get(i).getConsultationid());
					object.accumulate("cholesterol",cholD1.get(i).getCholesterol());
					object.accumulate("reading_number",cholD1.get(i).getReading_number());
					
					bArr.put(object);
					
				}
				json.accumulate("prms_parameter_cholesterol", bArr);
		}
		
		/********************prms_parameter_hemoglobin****************************************/
		if(hemoD1.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<hemoD1.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("consultationid",hemoD1.get(i).getConsultationid());
					object.accumulate("reading_number",hemoD1.get(i).getReading_number());
					object.accumulate("hemoglobin",hemoD1.get(i).getHemoglobin());
					bArr.put(object);
					
				}
				json.accumulate("prms_parameter_hemoglobin", bArr);
		}
		
		/***********************************prms_parameter_spo2***********************************/
		if(spo1.size()>0)
		{
				// This section has its own catch-all, so any exception while building it drops
				// only prms_parameter_spo2, because the accumulate call at the end is skipped. The
				// other sections continue.
				try {
					JSONArray bArr = new JSONArray();
					for(int i =0;i<spo1.size();i++)
					{
						JSONObject object= new JSONObject();
						object.accumulate("consultationid",spo1.get(i).getConsultationid());
						object.accumulate("Reading_Number",spo1.get(i).getReading_Number());
						object.accumulate("Spo2_OxygenSaturation_Percentage",spo1.get(i).getSpo2_OxygenSaturation_Percentage());
						object.accumulate("Spo2_PulseRate",spo1.get(i).getSpo2_PulseRate());
						// The file named by the stored path is read and its contents are embedded
						// inline, even though the key is spo2_filepath.
						String	spo2data = Utilss.readFileContent(spo1.get(i).getSpo2_filepath());
						Log.d("spo2 data :", "["+spo2data+"]");
						object.accumulate("spo2_filepath",spo2data);
						bArr.put(object);
						
					}
					json.accumulate("prms_parameter_spo2", bArr);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		
		/************************************prms_parameter_stethoscope*****************************/
		if(sth1.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<sth1.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("consultationid",sth1.get(i).getConsultationid());
					// The stethoscope recording is sent as file contents under stethoDataChunk,
					// and there is one object per stored row.
					String	spo2data = Utilss.readFileContent(sth1.get(i).getStetho_filepath());

					object.accumulate("stethoDataChunk",spo2data);
					bArr.put(object);
					
				}
				json.accumulate("prms_parameter_stethoscope", bArr);
		}
		
		/**********************************prms_parameter_temperature*****************************/
		if(temp1.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<temp1.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("consultationid",temp1.get(i).getConsultationid());
					object.accumulate("ReadingNumber",temp1.get(i).getReadingNumber());
					object.accumulate("Temperature",temp1.get(i).getTemperature());
					bArr.put(object);
					
				}
				json.accumulate("prms_parameter_temperature", bArr);
		}
		
		/*********************************************prms_parameters***********************************/
		if(para.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<para.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("consultationid",para.get(i).getConsultationid());
					object.accumulate("patientid",realPatId);
					// Appending "" turns each value into a string, so these vitals are sent as
					// text. The urine fields from BIL onward are passed as their getters return
					// them.
					object.accumulate("temperature",para.get(i).getTemperature()+"");
					object.accumulate("pulse",para.get(i).getPulse()+"");
					object.accumulate("bpSystolic",para.get(i).getBpSystolic()+"");
					object.accumulate("bpDiastolic",para.get(i).getBpDiastolic()+"");
					object.accumulate("spo2_OxygenSaturation_Percentage",para.get(i).getSpo2_OxygenSaturation_Percentage()+"");
					object.accumulate("spo2_PulseRate",para.get(i).getSpo2_PulseRate()+"");
					object.accumulate("glucose",para.get(i).getGlucose()+"");
					object.accumulate("cholesterol",para.get(i).getCholesterol()+"");
					object.accumulate("hemoglobin",para.get(i).getHemoglobin()+"");
					
					object.accumulate("isEcgTaken",isEcgTaken);
					object.accumulate("isStethoTaken",isStethoTaken);
					
					
					object.accumulate("fetaldopplerpulse",para.get(i).getFetaldopplerpulse()+"");
					object.accumulate("total_cholesterol",para.get(i).getTotal_cholesterol()+"");
					object.accumulate("hdl_cholesterol",para.get(i).getHdl_cholesterol()+"");
					object.accumulate("triglycerides",para.get(i).getTriglycerides()+"");
					object.accumulate("ldl_friedewald",para.get(i).getLdl_friedewald()+"");
					object.accumulate("ldl_iranian",para.get(i).getLdl_iranian()+"");
					// isEcgTaken, isStethoTaken and isfetalTaken come from the presence checks
					// made before the sections were built, not from this row.
					object.accumulate("isfetalTaken",isfetalTaken+"");
					object.accumulate("GLU",para.get(i).getGlu()+"");
					object.accumulate("BIL",para.get(i).getBil());
					object.accumulate("KET",para.get(i).getKet());
					object.accumulate("SG",para.get(i).getSg());
					object.accumulate("BLO",para.get(i).getBlo());
					object.accumulate("PH",para.get(i).getPh());
					object.accumulate("PRO",para.get(i).getPro());
					object.accumulate("URO",para.get(i).getUro());
					object.accumulate("NIT",para.get(i).getNit());
					object.accumulate("LEU",para.get(i).getLeu());
					bArr.put(object);
					
				}
				json.accumulate("prms_parameters", bArr);
		}
		
		/*********************************prms_patienthistory*****************************************/
		if(patienthis.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i=0;i<patienthis.size();i++)
				{
					JSONObject object = new JSONObject();
					object.accumulate("patientId",realPatId);
					object.accumulate("consultationId", patienthis.get(i).getConsultationId());
					// History text fields are copied one to one from the stored row under fixed
					// capitalised keys.
					object.accumulate("History_Of_Present_Illness", patienthis.get(i).getHistory_Of_Present_Illness());
					object.accumulate("Personal_History", patienthis.get(i).getPersonal_History());
					object.accumulate("Past_Medical_Surgical_History", patienthis.get(i).getPast_Medical_Surgical_History());
					object.accumulate("Family_History", patienthis.get(i).getFamily_History());
					object.accumulate("Current_And_Recent_Medications", patienthis.get(i).getCurrent_And_Recent_Medications());
					object.accumulate("Medical_Allergies", patienthis.get(i).getMedical_Allergies());
					object.accumulate("Other_Allergies_Or_Sensitivities", patienthis.get(i).getOther_Allergies_Or_Sensitivities());
					object.accumulate("Additional_Notes", patienthis.get(i).getAdditional_Notes());
					object.accumulate("Physical_Examination", patienthis.get(i).getPhysical_Examination()); 
							
					bArr.put(object);
				}
				json.accumulate("prms_patienthistory", bArr);
			}
		
		/*********************************** prms_referrals ******************************************/
		if(ref.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i=0;i<ref.size();i++)
				{
					JSONObject object = new JSONObject();
					object.accumulate("patientId",realPatId);
					object.accumulate("consultationId", ref.get(i).getConsulId());
					object.accumulate("referralId", ref.get(i).getReferralId());
					// The referral's speciality is sent as referralName alongside its id.
					object.accumulate("referralName", ref.get(i).getSpeciality());
					bArr.put(object);
				}
				json.accumulate("prms_referrals", bArr);
		}
		
		/************************************prms_parameter_ecg*************************************/
		if(ecgD1.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<ecgD1.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("consultationid",ecgD1.get(i).getConsultationid());
					object.accumulate("reading_number",ecgD1.get(i).getReading_number());
					object.accumulate("pulse",ecgD1.get(i).getPulse());
					// As with SpO2, the ECG file contents are sent inline under the ecg_filepath
					// key.
					String	ecgdata = Utilss.readFileContent(ecgD1.get(i).getEcg_filepath());
					object.accumulate("ecg_filepath",ecgdata);
					bArr.put(object);
					
				}
				json.accumulate("prms_parameter_ecg", bArr);
		}
		
		/**************************************prms_parameter_fetaldoppler********************************/
		if(fetalD1.size()>0)
		{
			Log.d("fetal data in http",""+fetalD1.size() );
				JSONArray bArr = new JSONArray();
				for(int i =0;i<fetalD1.size();i++)
				{
					JSONObject object= new JSONObject();
					
					object.accumulate("consultationid",fetalD1.get(i).getConsultationid());
					object.accumulate("fetaldopplerpulse",fetalD1.get(i).getFetaldopplerpulse());
					
					// one chunk per line, cut after the last closing bracket
					String	fdata = Utilss.readFileContent(fetalD1.get(i).getFetal_filepath()).replace("][", "]\n[");
					// Example: file text "[1,2][3,4]x" becomes "[1,2]\n[3,4]x", then is cut to
					// "[1,2]\n[3,4]". If the text has no ']', lastIndexOf gives -1 and an empty
					// string is sent.
					object.accumulate("fetalDataChunk",fdata.substring(0, fdata.lastIndexOf(']') + 1));
					
					bArr.put(object);
					
				}
				json.accumulate("prms_parameter_fetaldoppler", bArr);
		}
		
		/*****************************************prms_parameter_lipid***********************************/
		if(lipidD1.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<lipidD1.size();i++)
				{
					JSONObject object= new JSONObject();
					
					// Lipid rows use consultationId (capital I), unlike the cholesterol and
					// hemoglobin sections.
					object.accumulate("consultationId",lipidD1.get(i).getConsultationId());
					object.accumulate("total_cholesterol",lipidD1.get(i).getTotal_cholesterol());
					object.accumulate("hdl_cholesterol",lipidD1.get(i).getHdl_cholesterol());
					object.accumulate("triglycerides",lipidD1.get(i).getTriglycerides());
					object.accumulate("ldl_friedewald",lipidD1.get(i).getLdl_friedewald());
					object.accumulate("ldl_iranian",lipidD1.get(i).getLdl_iranian());
					object.accumulate("reading_number",lipidD1.get(i).getReading_number());
					bArr.put(object);
					
				}
				json.accumulate("prms_parameter_lipid", bArr);
		}
		/*****************************************prms_parameter_urine_test***********************************/
		if(uriD1.size()>0)
		{
				JSONArray bArr = new JSONArray();
				for(int i =0;i<uriD1.size();i++)
				{
					JSONObject object= new JSONObject();
					
					object.accumulate("consultationId",uriD1.get(i).getCid());
					// The urine section takes patientId from the row's own stored pid rather than
					// from realPatId.
					object.accumulate("patientId",uriD1.get(i).getPid());

					object.accumulate("GLU",uriD1.get(i).getGLU());
					object.accumulate("BIL",uriD1.get(i).getBIL());
					object.accumulate("KET",uriD1.get(i).getKET());
					object.accumulate("SG",uriD1.get(i).getSG());
					object.accumulate("BLO",uriD1.get(i).getBLO());
					// The key here is lowercase "pH", while prms_parameters sends "PH".
					object.accumulate("pH",uriD1.get(i).getPH());
					object.accumulate("PRO",uriD1.get(i).getPRO());
					object.accumulate("URO",uriD1.get(i).getURO());
					object.accumulate("NIT",uriD1.get(i).getNIT());
					object.accumulate("LEU",uriD1.get(i).getLEU());
					
					bArr.put(object);
					
				}
				json.accumulate("prms_parameter_urine_test", bArr);
		}
		/**********************************************glucose*********************************************/
		if(gluD1.size()>0)
		{
			
				JSONArray bArr = new JSONArray();
				for(int i =0;i<gluD1.size();i++)
				{
					JSONObject object= new JSONObject();
					object.accumulate("consultationid",gluD1.get(i).getConsultationid());
					// Glucose readings are listed per reading_number, like the other single-value
					// vitals.
					object.accumulate("glucose",gluD1.get(i).getGlucose());
					object.accumulate("reading_number",gluD1.get(i).getReading_number());
					bArr.put(object);
					
				}
				json.accumulate("prms_parameter_glucose", bArr);
		}
		
		/***********************************spiro ***************************************************/
		
		if(spiD1.size()>0)
		{
			
					JSONArray bArr = new JSONArray();
					for(int i =0;i<spiD1.size();i++)
					{
						JSONObject object= new JSONObject();
						
						// The spirometry file contents go inline with the measured values from the
						// same row.
						String	spirodata = Utilss.readFileContent(spiD1.get(i).getSpiro_filepath());
							object.accumulate("spiroDataChunk",spirodata);

						
						object.accumulate("FVC",spiD1.get(i).getFvc());
						object.accumulate("FEV1",spiD1.get(i).getFev1());
						object.accumulate("FEV1_per",spiD1.get(i).getFev1percent());
						object.accumulate("FEF25",spiD1.get(i).getFef25());
						object.accumulate("FEF50",spiD1.get(i).getFef50());
						object.accumulate("FEF75",spiD1.get(i).getFef75());
						object.accumulate("PEF",spiD1.get(i).getPef());
						object.accumulate("TV",spiD1.get(i).getTv());
						object.accumulate("TLC",spiD1.get(i).getTlc());
						
						bArr.put(object);
						
					}
					json.accumulate("prms_parameter_spiro", bArr);
		}
		
			}
		catch(JSONException e){
		e.printStackTrace();
		}	
		// Reached after a full build or a caught JSONException, so the next call moves to
		// consultation m+1 either way.
		m++;
		return json;
		}
		
			// Returned empty when m is out of range; m is left unchanged, so later calls also
			// return empty until the list grows or m is reset.
			return json;
				} finally {
					// Runs on both return paths and after an unchecked exception, so each call
					// opens and closes its own connection.
					db.close();
				}
		}
		
		/**
		 * Builds {"Patient_Register":[{obj[i]: value[i], ...}]}. value must be at least as long as
		 * obj, or indexing throws ArrayIndexOutOfBoundsException.
		 */
		public JSONObject getJsonObject(String[] obj,String[] value){
		
		JSONObject jsonObjects=new JSONObject();
		JSONObject jsonObject=new JSONObject();
		
		for (int i = 0; i < obj.length; i++) {
		try {
		    // accumulate turns a repeated key into an array. Example: obj ["a","a"] with values
		    // ["1","2"] gives "a": ["1","2"]. A failing key is printed and skipped, and the loop
		    // continues.
		    jsonObject.accumulate(obj[i], value[i]);

		} catch (JSONException e) {
		e.printStackTrace();
		}

		
		}
		//entering into json array
		  JSONArray innerArray = new JSONArray();
		  // The single object is wrapped in a one-element array under Patient_Register.
		  innerArray.put(jsonObject);
		try {
		jsonObjects.put("Patient_Register", innerArray);
		} catch (JSONException e) {
		e.printStackTrace();
		}
		 return jsonObjects;
		}
}
