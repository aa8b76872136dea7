/*
 * Carries a patient's history for one consultation as free-text sections (present illness,
 * personal, past medical and surgical, family, medications, medical and other allergies,
 * additional notes, physical examination), plus consultationId and patientId. Only Java's default
 * constructor exists, so every field starts null and is filled through setters.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class PatientHistoryDetail {
    /**
     * The section fields start with a capital letter, while the setter parameters start lower
     * case; that case difference is what lets each setter assign its field without this.
     */
    String History_Of_Present_Illness;
    String Personal_History;
    String Past_Medical_Surgical_History;
    String Family_History;
    String Current_And_Recent_Medications;
    String Medical_Allergies;
    String Other_Allergies_Or_Sensitivities;
    /**
     * No method here checks that consultationId or patientId is set before the record is used.
     */
    String Additional_Notes , Physical_Examination , consultationId , patientId;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public String getHistory_Of_Present_Illness() {
        return History_Of_Present_Illness;
    }

    /**
     * If a parameter is ever renamed to match its field exactly, this unqualified assignment would
     * write the parameter to itself and leave the field unchanged; adding this. to the field
     * prevents that.
     */
    public void setHistory_Of_Present_Illness(String history_Of_Present_Illness) {
        History_Of_Present_Illness = history_Of_Present_Illness;
    }

    public String getPersonal_History() {
        return Personal_History;
    }

    public void setPersonal_History(String personal_History) {
        Personal_History = personal_History;
    }

    public String getPast_Medical_Surgical_History() {
        return Past_Medical_Surgical_History;
    }

    public void setPast_Medical_Surgical_History(String past_Medical_Surgical_History) {
        Past_Medical_Surgical_History = past_Medical_Surgical_History;
    }

    public String getFamily_History() {
        return Family_History;
    }

    public void setFamily_History(String family_History) {
        Family_History = family_History;
    }

    public String getCurrent_And_Recent_Medications() {
        return Current_And_Recent_Medications;
    }

    public void setCurrent_And_Recent_Medications(String current_And_Recent_Medications) {
        Current_And_Recent_Medications = current_And_Recent_Medications;
    }

    public String getMedical_Allergies() {
        return Medical_Allergies;
    }

    public void setMedical_Allergies(String medical_Allergies) {
        Medical_Allergies = medical_Allergies;
    }

    public String getOther_Allergies_Or_Sensitivities() {
        return Other_Allergies_Or_Sensitivities;
    }

    public void setOther_Allergies_Or_Sensitivities(String other_Allergies_Or_Sensitivities) {
        Other_Allergies_Or_Sensitivities = other_Allergies_Or_Sensitivities;
    }

    public String getAdditional_Notes() {
        return Additional_Notes;
    }

    public void setAdditional_Notes(String additional_Notes) {
        Additional_Notes = additional_Notes;
    }

    public String getPhysical_Examination() {
        return Physical_Examination;
    }

    public void setPhysical_Examination(String physical_Examination) {
        Physical_Examination = physical_Examination;
    }
}
