/*
 * Holds the details of one patient appointment as plain String fields. They are filled by the
 * fourteen-argument constructor, by the two-argument one, or by setters after the no-argument one.
 * Every accessor returns its field as stored except getStatus, which turns some status codes into
 * labels. No field is checked or normalised on the way in, so any value, including null, is kept
 * as given.
 */
package com.brilarix.remedi_mobile.doctor.showAppointments;

public class PatientDetail {


	public String getUserNameND() {
		return userNameND;
	}

	public void setUserNameND(String userNameND) {
		this.userNameND = userNameND;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	String consultationId,patientId,nurseId;

	public String getConsultationId() {
		return consultationId;
	}

	public String getNurseId() {
		return nurseId;
	}

	public void setNurseId(String nurseId) {
		this.nurseId = nurseId;
	}

	public String getPatImagePath() {
		return patImagePath;
	}

	public void setPatImagePath(String patImagePath) {
		this.patImagePath = patImagePath;
	}

	public String getNurseName() {
		return nurseName;
	}

	public void setNurseName(String nurseName) {
		this.nurseName = nurseName;
	}

	public String getPatGender() {
		return patGender;
	}

	public void setPatGender(String patGender) {
		this.patGender = patGender;
	}

	String patImagePath,nurseName,patGender,domainId,userNameND;

	public void setConsultationId(String consultationId) {
		this.consultationId = consultationId;
	}

	public String getApptDateTime() {
		return apptDateTime;
	}

	public void setApptDateTime(String apptDateTime) {
		this.apptDateTime = apptDateTime;
	}

	String patientFname;

	public String getPatientFname() {
		return patientFname;
	}

	public void setPatientFname(String patientFname) {
		this.patientFname = patientFname;
	}

	public String getPatientLastname() {
		return patientLastname;
	}

	public void setPatientLastname(String patientLastname) {
		this.patientLastname = patientLastname;
	}

	/**
	 * patientLastname, patientAge, patientHeight and patientWeight are set by no constructor, so
	 * they stay null unless a setter runs.
	 */
	String patientLastname,patientAge,patientHeight,patientWeight;
	String status;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	String startTime,apptDateTime;
	String endTime;


	/**
	 * Arguments are matched to fields by name, and endTime comes before apptDateTime in this
	 * parameter list, so callers must pass them in that order.
	 */
	public PatientDetail(String consultationId, String patientId, String nurseId, String patImagePath, String patientFname,
			String nurseName, String startTime, String endTime,String apptDateTime,String status,String patGender,String pdid,String domainId,String userNameND) {
		this.consultationId = consultationId;
		this.patientId = patientId;
		this.nurseId = nurseId;
		this.patImagePath = patImagePath;
		this.patientFname = patientFname;
		this.nurseName = nurseName;
		this.startTime = startTime;
		this.apptDateTime = apptDateTime;
		this.endTime = endTime;
		this.status = status;
		this.patGender = patGender;
		this.pdid = pdid;
		this.domainId = domainId;
		this.userNameND = userNameND;
	}

	String pdid;
	public PatientDetail() {
		super();
	}
	/**
	 * Sets only patientId and the raw status code; every other field stays null.
	 */
	public PatientDetail(String patientId, String status) {
		this.patientId = patientId;
		this.status = status;
	}
	public String getPatientId() {
		return patientId;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPdid() {
		return pdid;
	}

	public void setPdid(String pdid) {
		this.pdid = pdid;
	}

	/**
	 * Translates the stored code: "1" gives "Suspended", "3" gives "Cancelled" and "5" gives
	 * "completed" in lower case, while any other value, such as "2", or null comes back unchanged.
	 * equals is called on the literal, so a null status does not throw.
	 */
	public String getStatus() {
		if("1".equals(status))
			return "Suspended";
		else if ("3".equals(status))
			return "Cancelled";
		else if ("5".equals(status))
			return "completed";
		else{
			return status;
		}
	}

	/**
	 * Stores the raw code; getStatus does the translation, so setting "3" and reading it back
	 * yields "Cancelled".
	 */
	public void setStatus(String status) {
		this.status = status;
	}


	
}
