/*
 * Immutable name/value pair with value equality, so equal headers match in hash sets and maps.
 */
package net.norvivia;

import android.text.TextUtils;

import app.util.strings.StringHelper;

/**
 * Simply header entry.
 */
public final class Header {

    public final String name;
    public final String value;

    public Header(String name, String value){

        this.name = name;
        this.value = value;
    }

    public boolean equals(Object o){

        if(this == o ){
            return true;
        }

        if(o == null || Header.class != o.getClass()){

            return false;
        }

        Header other = (Header) o;

        // TextUtils.equals counts two nulls as equal.
        return TextUtils.equals(name, other.name) && TextUtils.equals(value, other.value);
    }

    public int hashCode(){

        // Name "a" (97) and value "b" (98) hash to 97*31+98 = 3105.
        return (name.hashCode() * 31) + value.hashCode();
    }

    public String toString(){

        // Yields Header[name=X,value=Y].
        return StringHelper.appendTwoStrings(StringHelper.newBuilderWithOne("Header[name=")
                .append(name)
                .append(",value="),  value, "]");

    }

}
