/*
 * Holds one doctor's profile and login details as private strings, reached only through the getter
 * and setter pairs. No constructor is declared, so Java supplies the empty one and an instance
 * starts with every value null.
 */
package com.brilarix.remedi_mobile.nurse.common;

/**
 * A doctor's profile as stored by MyDatabase (insertDoctor, queryDoctorDetails). Every field is a
 * String and stays null until its setter is called.
 */
public class DoctorDetails {
    /**
     * All twenty-eight fields are String, including numeric-looking ones such as fee and
     * phonelength and the dates dob, createdAt and logintime. A caller must parse them before
     * doing arithmetic, comparing numbers or handling dates.
     */
    private String doctorId, userName, password, honorific, name, gender, dob, mobile, email, country, state, district, block, village, qualification, specialization, registrationNumber, organization, designation, fee, sign, profile, createdAt, dateformat, phonelength, domain, domainId, logintime;

    public String getDoctorId() {
        return doctorId;
    }

    /**
     * Every setter stores the value as given, with no check for null, empty text or format, so the
     * matching getter later returns exactly what was passed.
     */
    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHonorific() {
        return honorific;
    }

    public void setHonorific(String honorific) {
        this.honorific = honorific;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * dob is kept as text in whatever format was set; nothing here parses or checks it.
     */
    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    /**
     * Returned as text, so a fee of "250" must be parsed before it is summed, and an empty or
     * non-numeric value would make Integer.parseInt throw.
     */
    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDateformat() {
        return dateformat;
    }

    public void setDateformat(String dateformat) {
        this.dateformat = dateformat;
    }

    /**
     * Also text, so it has to be parsed to an int before it can be compared with a number.
     */
    public String getPhonelength() {
        return phonelength;
    }

    public void setPhonelength(String phonelength) {
        this.phonelength = phonelength;
    }

    /**
     * domain and domainId are set separately, and nothing here keeps the two in step.
     */
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }
}
