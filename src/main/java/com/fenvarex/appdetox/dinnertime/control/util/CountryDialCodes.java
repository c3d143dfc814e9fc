package com.fenvarex.appdetox.dinnertime.control.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps ISO 3166-1 two-letter country codes to ITU calling codes, stored as digit strings with no
 * "+" and no leading zeros.
 */
public final class CountryDialCodes {
    /**
     * The map is filled once during class initialization and only read afterwards. Nothing adds or
     * removes entries at run time.
     */
    private final static Map<String, String> codes = new HashMap<String, String>();

    static {
        // Keys are uppercase, and HashMap lookup is case-sensitive, so "us" finds nothing while
        // "US" finds "1". Keys are unique, but values are not, so the table cannot be inverted to
        // find a single country from a calling code.
        codes.put("AC", "247"); // Ascension
        codes.put("AD", "376"); // Andorra
        codes.put("AE", "971"); // United Arab Emirates
        codes.put("AF", "93"); // Afghanistan
        // Many territories share code "1". The calling code alone cannot tell them apart, and they
        // differ only by area code within that plan.
        codes.put("AG", "1"); // Antigua And Barbuda
        codes.put("AI", "1"); // Anguilla
        codes.put("AL", "355"); // Albania
        codes.put("AM", "374"); // Armenia
        codes.put("AO", "244"); // Angola
        codes.put("AR", "54"); // Argentina
        codes.put("AS", "1"); // American Samoa
        codes.put("AT", "43"); // Austria
        codes.put("AU", "61"); // Australia
        codes.put("AW", "297"); // Aruba
        // Aland Islands shares "358" with Finland. A lookup by calling code cannot tell which of
        // the two a number belongs to.
        codes.put("AX", "358"); // Aland Islands
        codes.put("AZ", "994"); // Azerbaijan
        codes.put("BA", "387"); // Bosnia And Herzegovina
        codes.put("BB", "1"); // Barbados
        codes.put("BD", "880"); // Bangladesh
        codes.put("BE", "32"); // Belgium
        codes.put("BF", "226"); // Burkina Faso
        codes.put("BG", "359"); // Bulgaria
        codes.put("BH", "973"); // Bahrain
        codes.put("BI", "257"); // Burundi
        codes.put("BJ", "229"); // Benin
        codes.put("BL", "590"); // Saint Barthelemy
        codes.put("BM", "1"); // Bermuda
        codes.put("BN", "673"); // Brunei Darussalam
        codes.put("BO", "591"); // Bolivia
        codes.put("BQ", "599"); // Bonaire, Saint Eustatius and Saba
        codes.put("BR", "55"); // Brazil
        codes.put("BS", "1"); // Bahamas
        codes.put("BT", "975"); // Bhutan
        codes.put("BW", "267"); // Botswana
        codes.put("BY", "375"); // Belarus
        codes.put("BZ", "501"); // Belize
        codes.put("CA", "1"); // Canada
        // Cocos (Keeling) Islands and Christmas Island share "61" with Australia.
        codes.put("CC", "61"); // Cocos (Keeling) Islands
        codes.put("CD", "243"); // Congo, Democratic Republic
        codes.put("CF", "236"); // Central African Republic
        codes.put("CG", "242"); // Congo
        codes.put("CH", "41"); // Switzerland
        codes.put("CI", "225"); // Cote D'Ivoire (Ivory Coast)
        codes.put("CK", "682"); // Cook Islands
        codes.put("CL", "56"); // Chile
        codes.put("CM", "237"); // Cameroon
        codes.put("CN", "86"); // China
        codes.put("CO", "57"); // Colombia
        codes.put("CR", "506"); // Costa Rica
        codes.put("CU", "53"); // Cuba
        codes.put("CV", "238"); // Cape Verde
        codes.put("CW", "599"); // Curacao
        codes.put("CX", "61"); // Christmas Island
        codes.put("CY", "357"); // Cyprus
        codes.put("CZ", "420"); // Czech Republic
        codes.put("DE", "49"); // Germany
        codes.put("DJ", "253"); // Djibouti
        codes.put("DK", "45"); // Denmark
        codes.put("DM", "1"); // Dominica
        codes.put("DO", "1"); // Dominican Republic
        codes.put("DZ", "213"); // Algeria
        codes.put("EC", "593"); // Ecuador
        codes.put("EE", "372"); // Estonia
        codes.put("EG", "20"); // Egypt
        codes.put("EH", "212"); // Western Sahara
        codes.put("ER", "291"); // Eritrea
        codes.put("ES", "34"); // Spain
        codes.put("ET", "251"); // Ethiopia
        codes.put("FI", "358"); // Finland
        codes.put("FJ", "679"); // Fiji
        codes.put("FK", "500"); // Falkland Islands (Malvinas)
        codes.put("FM", "691"); // Micronesia
        codes.put("FO", "298"); // Faroe Islands
        codes.put("FR", "33"); // France
        codes.put("GA", "241"); // Gabon
        codes.put("GB", "44"); // United Kingdom
        codes.put("GD", "1"); // Grenada
        codes.put("GE", "995"); // Georgia
        codes.put("GF", "594"); // French Guiana
        // Guernsey, Isle Of Man and Jersey share "44" with the United Kingdom.
        codes.put("GG", "44"); // Guernsey
        codes.put("GH", "233"); // Ghana
        codes.put("GI", "350"); // Gibraltar
        codes.put("GL", "299"); // Greenland
        codes.put("GM", "220"); // Gambia
        codes.put("GN", "224"); // Guinea
        codes.put("GP", "590"); // Guadeloupe
        codes.put("GQ", "240"); // Equatorial Guinea
        codes.put("GR", "30"); // Greece
        codes.put("GT", "502"); // Guatemala
        codes.put("GU", "1"); // Guam
        codes.put("GW", "245"); // Guinea-Bissau
        codes.put("GY", "592"); // Guyana
        codes.put("HK", "852"); // Hong Kong
        codes.put("HN", "504"); // Honduras
        codes.put("HR", "385"); // Croatia
        codes.put("HT", "509"); // Haiti
        codes.put("HU", "36"); // Hungary
        codes.put("ID", "62"); // Indonesia
        codes.put("IE", "353"); // Ireland
        codes.put("IL", "972"); // Israel
        codes.put("IM", "44"); // Isle Of Man
        codes.put("IN", "91"); // India
        codes.put("IO", "246"); // British Indian Ocean Territory
        codes.put("IQ", "964"); // Iraq
        codes.put("IR", "98"); // Iran, Islamic Republic Of
        codes.put("IS", "354"); // Iceland
        codes.put("IT", "39"); // Italy
        codes.put("JE", "44"); // Jersey
        codes.put("JM", "1"); // Jamaica
        codes.put("JO", "962"); // Jordan
        codes.put("JP", "81"); // Japan
        codes.put("KE", "254"); // Kenya
        codes.put("KG", "996"); // Kyrgyzstan
        codes.put("KH", "855"); // Cambodia
        codes.put("KI", "686"); // Kiribati
        codes.put("KM", "269"); // Comoros
        codes.put("KN", "1"); // Saint Kitts And Nevis
        codes.put("KP", "850"); // North Korea
        codes.put("KR", "82"); // South Korea
        codes.put("KW", "965"); // Kuwait
        codes.put("KY", "1"); // Cayman Islands
        // Kazakhstan and Russia share "7".
        codes.put("KZ", "7"); // Kazakhstan
        codes.put("LA", "856"); // Lao People's Democratic Republic
        codes.put("LB", "961"); // Lebanon
        codes.put("LC", "1"); // Saint Lucia
        codes.put("LI", "423"); // Liechtenstein
        codes.put("LK", "94"); // Sri Lanka
        codes.put("LR", "231"); // Liberia
        codes.put("LS", "266"); // Lesotho
        codes.put("LT", "370"); // Lithuania
        codes.put("LU", "352"); // Luxembourg
        codes.put("LV", "371"); // Latvia
        codes.put("LY", "218"); // Libyan Arab Jamahiriya
        codes.put("MA", "212"); // Morocco
        codes.put("MC", "377"); // Monaco
        codes.put("MD", "373"); // Moldova
        codes.put("ME", "382"); // Montenegro
        codes.put("MF", "590"); // Saint Martin
        codes.put("MG", "261"); // Madagascar
        codes.put("MH", "692"); // Marshall Islands
        codes.put("MK", "389"); // Macedonia
        codes.put("ML", "223"); // Mali
        codes.put("MM", "95"); // Myanmar
        codes.put("MN", "976"); // Mongolia
        codes.put("MO", "853"); // Macao
        codes.put("MP", "1"); // Northern Mariana Islands
        codes.put("MQ", "596"); // Martinique
        codes.put("MR", "222"); // Mauritania
        codes.put("MS", "1"); // Montserrat
        codes.put("MT", "356"); // Malta
        codes.put("MU", "230"); // Mauritius
        codes.put("MV", "960"); // Maldives
        codes.put("MW", "265"); // Malawi
        codes.put("MX", "52"); // Mexico
        codes.put("MY", "60"); // Malaysia
        codes.put("MZ", "258"); // Mozambique
        codes.put("NA", "264"); // Namibia
        codes.put("NC", "687"); // New Caledonia
        codes.put("NE", "227"); // Niger
        codes.put("NF", "672"); // Norfolk Island
        codes.put("NG", "234"); // Nigeria
        codes.put("NI", "505"); // Nicaragua
        codes.put("NL", "31"); // Netherlands
        codes.put("NO", "47"); // Norway
        codes.put("NP", "977"); // Nepal
        codes.put("NR", "674"); // Nauru
        codes.put("NU", "683"); // Niue
        codes.put("NZ", "64"); // New Zealand
        codes.put("OM", "968"); // Oman
        codes.put("PA", "507"); // Panama
        codes.put("PE", "51"); // Peru
        codes.put("PF", "689"); // French Polynesia
        codes.put("PG", "675"); // Papua New Guinea
        codes.put("PH", "63"); // Philippines
        codes.put("PK", "92"); // Pakistan
        codes.put("PL", "48"); // Poland
        codes.put("PM", "508"); // Saint Pierre And Miquelon
        codes.put("PR", "1"); // Puerto Rico
        codes.put("PS", "970"); // Palestinian Territory
        codes.put("PT", "351"); // Portugal
        codes.put("PW", "680"); // Palau
        codes.put("PY", "595"); // Paraguay
        codes.put("QA", "974"); // Qatar
        codes.put("RE", "262"); // Reunion
        codes.put("RO", "40"); // Romania
        codes.put("RS", "381"); // Serbia
        codes.put("RU", "7"); // Russia
        codes.put("RW", "250"); // Rwanda
        codes.put("SA", "966"); // Saudi Arabia
        codes.put("SB", "677"); // Solomon Islands
        codes.put("SC", "248"); // Seychelles
        codes.put("SD", "249"); // Sudan
        codes.put("SE", "46"); // Sweden
        codes.put("SG", "65"); // Singapore
        codes.put("SH", "290"); // Saint Helena
        codes.put("SI", "386"); // Slovenia
        codes.put("SJ", "47"); // Svalbard And Jan Mayen
        codes.put("SK", "421"); // Slovakia
        codes.put("SL", "232"); // Sierra Leone
        codes.put("SM", "378"); // San Marino
        codes.put("SN", "221"); // Senegal
        codes.put("SO", "252"); // Somalia
        codes.put("SR", "597"); // Suriname
        codes.put("SS", "211"); // South Sudan
        codes.put("ST", "239"); // Sao Tome And Principe
        codes.put("SV", "503"); // El Salvador
        codes.put("SX", "1"); // Sint Maarten (Dutch part)
        codes.put("SY", "963"); // Syrian Arab Republic
        codes.put("SZ", "268"); // Eswatini
        codes.put("TA", "290"); // Tristan Da Cunha
        codes.put("TC", "1"); // Turks And Caicos Islands
        codes.put("TD", "235"); // Chad
        codes.put("TG", "228"); // Togo
        codes.put("TH", "66"); // Thailand
        codes.put("TJ", "992"); // Tajikistan
        codes.put("TK", "690"); // Tokelau
        codes.put("TL", "670"); // Timor-Leste
        codes.put("TM", "993"); // Turkmenistan
        codes.put("TN", "216"); // Tunisia
        codes.put("TO", "676"); // Tonga
        codes.put("TR", "90"); // Turkey
        codes.put("TT", "1"); // Trinidad And Tobago
        codes.put("TV", "688"); // Tuvalu
        codes.put("TW", "886"); // Taiwan, Province Of China
        codes.put("TZ", "255"); // Tanzania
        codes.put("UA", "380"); // Ukraine
        codes.put("UG", "256"); // Uganda
        codes.put("US", "1"); // United States
        codes.put("UY", "598"); // Uruguay
        codes.put("UZ", "998"); // Uzbekistan
        codes.put("VA", "379"); // Holy See (Vatican City State)
        codes.put("VC", "1"); // Saint Vincent And The Grenadines
        codes.put("VE", "58"); // Venezuela
        codes.put("VG", "1"); // Virgin Islands, British
        codes.put("VI", "1"); // Virgin Islands, U.S.
        codes.put("VN", "84"); // Viet Nam
        codes.put("VU", "678"); // Vanuatu
        codes.put("WF", "681"); // Wallis And Futuna
        codes.put("WS", "685"); // Samoa
        codes.put("YE", "967"); // Yemen
        codes.put("YT", "262"); // Mayotte
        codes.put("ZA", "27"); // South Africa
        codes.put("ZM", "260"); // Zambia
        codes.put("ZW", "263"); // Zimbabwe

        // Non-geographic codes; each put replaces the previous one, so "001" ends up mapped to "979".
        codes.put("001", "800"); // International Toll Free
        codes.put("001", "808"); // International Toll Shared Cost
        codes.put("001", "870");
        codes.put("001", "878");
        codes.put("001", "881");
        codes.put("001", "882");
        codes.put("001", "883");
        codes.put("001", "888");
        codes.put("001", "979"); // International Premium Rate Service
    }

    /**
     * Returns null for any key not in the table, including lowercase, empty or three-letter codes.
     * A null key also yields null, because HashMap accepts null lookups.
     */
    public static String getCallingCode(String iso2) {
        return codes.get(iso2);
    }
}
