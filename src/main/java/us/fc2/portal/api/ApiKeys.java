package us.fc2.portal.api;

/**
 * Names of the encrypted request fields. Which array holds which name cannot be told from the code,
 * so the names take EncodedData's arrays in the order they stand; dataO stays unused.
 */
final class ApiKeys {
    static final byte[] mailAddressName = EncodedData.dataA;
    static final byte[] passwordName = EncodedData.dataB;
    static final byte[] appKey = EncodedData.dataC;
    static final byte[] appKeyName = EncodedData.dataD;
    static final byte[] portalConsumerKeyName = EncodedData.dataE;
    static final byte[] affiliateIdName = EncodedData.dataF;
    static final byte[] localIpName = EncodedData.dataG;
    static final byte[] timeZoneName = EncodedData.dataH;
    static final byte[] languageName = EncodedData.dataI;
    static final byte[] codeName = EncodedData.dataJ;
    static final byte[] userIdName = EncodedData.dataK;
    static final byte[] portalTokenName = EncodedData.dataL;
    static final byte[] registrationAffiliateIdName = EncodedData.dataM;
    static final byte[] receiveMailName = EncodedData.dataN;

    private ApiKeys() {
    }
}
