/*
 * Carries one referral made during a consultation: a speciality together with the patient and
 * consultation ids, plus its own id and a referral id. All values are strings that are filled by a
 * constructor or the setters and read back through the getters.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class DiagReferralDetail
{
    /**
     * Kept apart from referralId; neither one is set by a constructor, only through their setters.
     */
    String id;
    String referralId;
    String patId; //patientId
    String consulId; //consultationId
    String speciality;

    public DiagReferralDetail(){

    }

    /**
     * The arguments come in the order speciality, patient id, consultation id, which differs from
     * the field order; id and referralId stay null.
     */
    public DiagReferralDetail(String speciality,String patId,String consulId)
    {
        this.speciality = speciality;
        this.patId = patId;
        this.consulId = consulId;
    }


    public String getReferralId()
    {
        return referralId;
    }

    public void setReferralId(String referralId)
    {
        this.referralId = referralId;
    }

    public String getPatId()
    {
        return patId;
    }

    public void setPatId(String patId)
    {
        this.patId = patId;
    }

    public String getConsulId()
    {
        return consulId;
    }

    public void setConsulId(String consulId)
    {
        this.consulId = consulId;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getSpeciality()
    {
        return speciality;
    }

    public void setSpeciality(String speciality)
    {
        this.speciality = speciality;
    }
}
