/*
 * Describes a postal address as a Location whose getDescription joins the street parts and the
 * place parts, skipping null or empty pieces.
 */
package de.quavatra.realtime.app.ura.response.data;

/**
 * A postal address as a Location. Its description is "street number, zip city", leaving out the
 * parts that are not known; it is "" when none is.
 */
public class Address extends Location {

    private String country;
    private String zipCode;
    private String state;
    private String streetName;
    private String streetNumber;
    private String city;

    public Address() {
        setType(Address.class.getSimpleName());
    }

    /**
     * Builds two halves, then joins them: streetName "Main", streetNumber null, zipCode "12345"
     * and city "Town" give "Main, 12345 Town". With only city set, the result is "Town". Country
     * and state never appear.
     */
    @Override
    public String getDescription() {
        String street = join(" ", streetName, streetNumber);
        String place = join(" ", zipCode, city);
        return join(", ", street, place);
    }

    /**
     * Puts the separator only between two non-empty parts, so no separator leads or trails; a null
     * part counts as empty.
     */
    private static String join(String separator, String first, String second) {
        boolean hasFirst = first != null && !first.isEmpty();
        boolean hasSecond = second != null && !second.isEmpty();
        if (hasFirst && hasSecond) {
            return first + separator + second;
        }
        // With neither part present the result is "", which lets an empty street or place drop out
        // of the outer join.
        return hasFirst ? first : hasSecond ? second : "";
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
