package com.torrotra.security.ca;

import com.gs.ti.wpt.lc.security.cryptolib.Cert;
import com.gs.ti.wpt.lc.security.cryptolib.Extensions;
import com.gs.ti.wpt.lc.security.cryptolib.RSA;
import com.torrotra.security.v2.exceptions.CertificateAuthorityException;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyExtensionException;
import com.torrotra.security.exceptions.SymphonyHSMException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;
import com.torrotra.security.exceptions.SymphonySignatureException;
import com.torrotra.security.interfaces.ICertificateAuthorityContext;
import com.torrotra.security.interfaces.ICryptoProvider;
import com.torrotra.security.interfaces.ISignature;
import com.torrotra.security.signature.RelaySignature;
import com.torrotra.security.utils.Converter;
import com.torrotra.security.view.RevocationInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;
import sun.security.x509.AuthorityKeyIdentifierExtension;
import sun.security.x509.BasicConstraintsExtension;
import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.CRLExtensions;
import sun.security.x509.CRLReasonCodeExtension;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.DistributionPoint;
import sun.security.x509.ExtendedKeyUsageExtension;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.InvalidityDateExtension;
import sun.security.x509.KeyIdentifier;
import sun.security.x509.KeyUsageExtension;
import sun.security.x509.SubjectKeyIdentifierExtension;
import sun.security.x509.URIName;
import sun.security.x509.X500Name;
import sun.security.x509.X509CRLEntryImpl;
import sun.security.x509.X509CertInfo;

/**
 * This class contains the methods used by a certificate authority to sign certificates and generate CRLs.
 */
public class CertificateAuthority {

    private static volatile CertificateAuthority instance = null;

    // Certificate attributes used by the Certificate Authority
    private static final String COUNTRY_CODE = "US"; // Two letter country code
    private static final String ORG_NAME = "Symphony Communication Services LLC."; // Organization name
    private static final String COMMON_STRING = "Issuing Certificate Authority"; // Common name for CA

    // Used to generate RSA key for CA
    private static final int CA_SIGNING_RSA_RANDSEED_LENGTH = 4096;
    private static final int CA_RSA_KEY_LENGTH = 2048;

    // Used to determine when a certificate signed by this CA starts and ends its valid period
    // Ends in 20 years
    private static final int VALIDITY_STARTS_IN_X_DAYS = 0;
    /**
     * 7305 days = 20 × 365 + 5 leap days. This must stay equal to getCAValidityInDays and
     * getCAValidity.
     */
    private static final int VALIDITY_ENDS_IN_X_DAYS = 7305;

    // Default to valid for 4 years, starting from 0 days after now
    private static final int DefaultCertValidInXDays = 0;
    /**
     * 1461 days = 4 × 365 + 1 leap day. This must stay equal to getUserValidityInDays and
     * getUserValidity.
     */
    private static final int DefaultCertValidForXDays = 1461;

    private static final int DEFAULT_SERIAL_NUMBER = 1;
    private static final int SERIAL_NUMBER_SIZE = 20;

    private static SecureRandom random = new SecureRandom();

    /**
     * podId is static, so the CA name changes for every caller once it is set.
     */
    private static int podId = -1;

    // Log object
    private static final Logger LOG = LoggerFactory.getLogger(CertificateAuthority.class);

    // HSM related
    private volatile boolean enabledIssuingCA = false;
    private volatile boolean initializedIssuingCA = false;
    private volatile boolean initializedOriginalCA = false;
    private volatile boolean allowCARenewals = false;

    // Certificate authority.
    private CRLDistributionPointsExtension cdpExtension = null;
    private String crlURL = null;
    private ISignature signature = null;
    private String caRSAKeyPair = null;
    private String caCertificate = null;

    // Issuing CA key, certificate, certificate chain
    private String issuingCAKeyPair = null;
    private KeyPair issuingCAKeyPairOnHSM = null;
    private String issuingCACertificate = null;
    private X509Certificate issuingCAX509Certificate = null;
    private String issuingCACertificateRequest = null;
    private String issuingCACertificateChain = null;
    private X509Certificate[] issuingCAX509CertificateChain = null;
    private X509Certificate trustedX509Certificate = null;

    // HSM operation
    private ICryptoProvider cryptoProvider = null;
    private ICertificateAuthorityContext caContext = null;

    // Next serial number to use for signed certificates. 0 is reserved and must not be used.
    private int NextSerialNum = 1;
    private boolean useRandomSerialNumbers = false;
    private BigInteger crlNumber = BigInteger.ZERO;
    private BigInteger nextCrlNumber = BigInteger.ONE;
    private long thisUpdate = 0;
    private long nextUpdate = 0;
    private long checkInterval = 0;
    private long crlGenerationInterval = 0;

    private CertificateAuthority() {
        enabledIssuingCA = false;
        initializedIssuingCA = false;
        initializedOriginalCA = false;
        allowCARenewals = false;
    }

    /**
     * This is a synchronized lazy singleton. The volatile flags are read by unsynchronized
     * getters.
     */
    public synchronized static CertificateAuthority getCA() {
        if (instance == null) {
            instance = new CertificateAuthority();
        }

        return instance;
    }

    /**
     * Any failure leaves signature null, so safeSign throws until a valid key and certificate are
     * set.
     */
    protected void setSignature(String key, String certificate) {
        try {
            signature =
                    new RelaySignature(Converter.getPrivateKeyFromPem(key),
                            Converter.getCertificateFromPem(certificate));
        } catch (Exception e) {
            signature = null;
            LOG.error("Error on signature initialization:\n", e);
        }
    }

    /**
     * The original CA is set up once. Later calls only replace caContext and return the stored
     * result.
     */
    public synchronized boolean initializeCA(ICertificateAuthorityContext context) {
        caContext = context;

        // Reload original CA
        if (!initializedOriginalCA && caContext != null) {
            try {
                // An existing stored context is used first. On that path this method sets no key,
                // certificate or signature.
                initializedOriginalCA = caContext.readCAContext();

                // If not set yet, create one
                if (!initializedOriginalCA) {
                    // A new key and self-signed certificate are created only when nothing is
                    // stored. If generation or saving fails, the method returns false and the next
                    // call tries again.
                    String key = generateKeys();
                    String cert = createSelfSignedCertificate(key);
                    if (key != null && cert != null) {
                        initializedOriginalCA = caContext.saveCAContext(key, cert);
                        if (initializedOriginalCA) {
                            caRSAKeyPair = key;
                            caCertificate = cert;
                            setSignature(key, cert);
                        }
                    }
                }
            } catch (CertificateAuthorityException e) {
                LOG.error("Failed to access CompanyConfiguration to read original CA context");
            }
        }
        return initializedOriginalCA;
    }

    public synchronized boolean initializeCA(ICryptoProvider cp, boolean enableCA, String crlSchedule, String url,
            boolean allowRenewals) {
        // Once the issuing CA is initialized, later calls only replace the crypto provider.
        cryptoProvider = cp;

        // Read CA credentials through the crypto provider
        if (!initializedIssuingCA) {
            // The enabled flag is recorded even when no provider is given. In that case the
            // schedule, URL and renewal settings are not applied.
            enabledIssuingCA = enableCA;
            if (cryptoProvider != null && enableCA) {
                initializedIssuingCA = cryptoProvider.readCACredentials();
                setCRLSchedule(crlSchedule);
                setCrlUrl(url);
                allowCARenewals = allowRenewals;
            }
        }
        return initializedIssuingCA;
    }

    /**
     * Renewals default to allowed.
     */
    public boolean initializeCA(ICryptoProvider cp, boolean enableCA, String crlSchedule, String url) {
        return initializeCA(cp, enableCA, crlSchedule, url, true);
    }

    public boolean isIssuingCAInitialized() {
        return initializedIssuingCA;
    }

    public boolean areCARenewalsAllowed() {
        return allowCARenewals;
    }

    /**
     *
     * @param schedule : interval as a number followed by d-days, h-hours or m-minutes (1d, 2h, 30m etc.)
     */
    public void setCRLSchedule(String schedule) {
        // A single-character schedule is ignored. The last character selects the unit, for example
        // "30m" gives 1,800,000 ms and "1D" gives 86,400,000 ms.
        if (schedule != null && schedule.length() > 1) {
            int n = schedule.length();
            schedule = schedule.toLowerCase();
            TimeUnit tu = null;

            switch (schedule.charAt(n - 1)) {
                case 'd':
                    tu = TimeUnit.DAYS;
                    break;
                case 'h':
                    tu = TimeUnit.HOURS;
                    break;
                case 'm':
                    tu = TimeUnit.MINUTES;
                    break;
                default:
                    LOG.error("Invalid time unit: '{}'", schedule.charAt(n - 1));
                    break;
            }

            if (tu != null) {
                try {
                    // An invalid unit or number leaves the previous interval unchanged. A negative
                    // number such as "-5h" gives a negative interval, and isCRLGenerationEnabled
                    // then reports false.
                    crlGenerationInterval = tu.toMillis(Long.parseLong(schedule.substring(0, n - 1)));
                } catch (NumberFormatException e) {
                    LOG.error("Invalid time value: '{}' ({})", schedule.substring(0, n - 1), e.getMessage());
                }
            }
        }
    }

    public boolean isCRLGenerationEnabled() {
        return crlGenerationInterval > 0;
    }

    /**
     * This function returns a RSA key pair suitable for signing certificates. An entropy seed of 4096 bytes is used
     * to generate a 2048 bit key.
     * 
     * @return the RSA key pair of the authority, or null if an error occurred while generating the keys.
     */
    public String generateKeys() {
        // A 4096-byte seed is used for a 2048-bit key. On failure this returns null, which
        // createSelfSignedCertificate passes through as null.
        byte[] SecureRandSeed = new byte[CA_SIGNING_RSA_RANDSEED_LENGTH];
        SecureRandom SR = new SecureRandom();
        SR.nextBytes(SecureRandSeed);
        String rsaKey = null;
        try {
            rsaKey = RSA.GenerateKey(SecureRandSeed, CA_RSA_KEY_LENGTH);
        } catch (Exception e) {
            LOG.error("Failed to generate RSA key pair: ", e);
        }
        return rsaKey;
    }

     /**
     * This function generates the authority's self-signed certificate given the certificate's public and private keys.
     * 
     * @param rsaKey The RSA key pair of the authority.
     * @return the authority's self-signed certificate. null if generation failed
     */
    public String createSelfSignedCertificate(String rsaKey) {
        String caCert = null;
        if (rsaKey != null) {
            try {
                // Each self-signed certificate gets a fresh random serial and is valid from now
                // for 7305 days.
                caCert =
                        Cert.createSelfSigned(rsaKey, getRandomSerialNumber(), getCAName(), getCAExtensions(),
                                VALIDITY_STARTS_IN_X_DAYS, VALIDITY_ENDS_IN_X_DAYS);
            } catch (Exception e) {
                LOG.info("Failed to create CA certificate: ", e);
                // null is returned
            }
        }
        return caCert;
    }

    /**
     * Get POD ID
     * 
     * @return POD ID, -1 by default
     */
    public int getPodId() {
        return CertificateAuthority.podId;
    }

    /**
     * Set POD ID
     * 
     * @param id POD ID
     */
    public void setPodId(int id) {
        CertificateAuthority.podId = id;
    }

    /**
     * Returns X509Certificate for the trusted CA certificate
     * 
     * @return X509Certificate
     */
    public X509Certificate getTrustedCA() {
        return trustedX509Certificate;
    }

    /**
     * Sets X509Certificate for the trusted CA certificate
     * 
     * @param trustedCertificate - trusted CA (X509Certificate)
     */
    public void setTrustedCA(X509Certificate trustedCertificate) {
        trustedX509Certificate = trustedCertificate;
    }

    private String certificateChainToPemString(X509Certificate[] certificateChain) {
        String pemList = null;
        boolean converted = true;
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; certificateChain != null && i < certificateChain.length; i++) {
            try {
                if (i > 0)
                    sb.append(",");
                sb.append(Converter.toPemString(issuingCAX509CertificateChain[i]));
            } catch (SymphonyPEMFormatException e) {
                converted = false;
            }
        }

        // A single certificate that fails to convert makes the whole result null.
        if (converted) {
            pemList = sb.toString();
        }
        return pemList;
    }

    /**
     * The array is copied. The PEM text is built only when none is cached, so an existing text
     * chain is kept.
     */
    public void setCertificateChain(X509Certificate[] certificateChain) {
        if (certificateChain != null) {
            issuingCAX509CertificateChain = certificateChain.clone();
            if (issuingCACertificateChain == null) {
                issuingCACertificateChain = certificateChainToPemString(certificateChain);
            }
        }
    }

    /**
     * This method initializes the certificate authority's attributes given the authority's private-public key pair and
     * the self-signed certificate. The method verifies the consistency of the provided key pair and then sets the
     * authority's keys and certificate attributes to be used in subsequent operations. This method must be called prior
     * to any calls to Sign. This call also sets the certificate authority's next serial number to be used in signing
     * certificate requests.
     * 
     * @param caRSAKeys The base64 encoded private-public key pair of the authority.
     * @param caCert The base64 encoded self-signed certificate of the authority.
     * @param StartingSerialNum The next serial number to be used when signing certificates.
     * @throws CertificateAuthorityException Thrown if the key pair does not match the certificate
     */
    public void setCAAttributes(String caRSAKeys, String caCert, int StartingSerialNum)
            throws CertificateAuthorityException {
        // Check to make sure that the key pair matches the certificate.
        try {
            // Both checks run before any field is assigned, so a rejected key pair or serial
            // leaves the keys and certificate unchanged. The mismatch exception is caught below
            // and wrapped into the initialization error.
            if (!Cert.getPubRSA(caCert).equals(RSA.getPublicKey(caRSAKeys))) {
                throw new CertificateAuthorityException(
                        "The pub key in RSA key pair does not match the public key in the cert");
            }
        } catch (Exception e) {
            signature = null;
            throw new CertificateAuthorityException("Error on initialization: " + e.toString() + "\n"
                    + e.getStackTrace());
        }

        // Make sure they specified a reasonable serial number.
        if (StartingSerialNum <= 0) {
            throw new CertificateAuthorityException("Serial numbers must be > 0.");
        }

        // Sign uses this counter only while useRandomSerialNumbers is false. This overload never
        // sets that flag.
        NextSerialNum = StartingSerialNum;
        caRSAKeyPair = caRSAKeys;
        caCertificate = caCert;
        setSignature(caRSAKeys, caCert);
    }

    /**
     * This method initializes the certificate authority's attributes given the authority's private-public key pair and
     * the self-signed certificate. The method verifies the consistency of the provided key pair and then sets the
     * authority's keys and certificate attributes to be used in subsequent operations. This method must be called prior
     * to any calls to Sign. This call also makes the certificate authority use random serial numbers when signing
     * certificate requests.
     * 
     * @param caRSAKeys The base64 encoded private-public key pair of the authority.
     * @param caCert The base64 encoded self-signed certificate of the authority.
     */

    public void setCAAttributes(String caRSAKeys, String caCert) throws CertificateAuthorityException {
        setCAAttributes(caRSAKeys, caCert, false);
    }

    public void setCAAttributes(String caRSAKeys, String caCert, boolean issuingCA)
            throws CertificateAuthorityException {
        // Check to make sure that the key pair matches the certificate.
        try {
            if (!Cert.getPubRSA(caCert).equals(RSA.getPublicKey(caRSAKeys))) {
                throw new CertificateAuthorityException(
                        "The pub key in RSA key pair does not match the public key in the cert");
            }
        } catch (Exception e) {
            throw new CertificateAuthorityException("Error on initialization: " + e.toString() + "\n"
                    + e.getStackTrace());
        }

        // Use random serial number
        useRandomSerialNumbers = true;

        // Set CA key pair and certificate
        if (issuingCA) {
            issuingCAKeyPair = caRSAKeys;
            issuingCACertificate = caCert;
            try {
                issuingCAX509Certificate = Converter.getCertificateFromPem(caCert);
            } catch (SymphonyPEMFormatException e) {
                throw new CertificateAuthorityException("Failed to convert CA certificate: " + e.getMessage());
            }
        } else {
            caRSAKeyPair = caRSAKeys;
            caCertificate = caCert;
            setSignature(caRSAKeys, caCert);
        }
    }

    /**
     * This method initializes the certificate authority's attributes given the authority's key handle and
     * the certificate. 
     * 
     * @param caKeyPair The key on HSM.
     * @param caCert The certificate object of the authority.
     */
    public void setCAAttributes(KeyPair caKeyPair, X509Certificate caCert) 
    		throws CertificateAuthorityException {
    	// Keys are compared by their encoded bytes. A null key pair or certificate is reported as
    	// a key mismatch.
    	if (caKeyPair != null && caCert != null &&
    			Arrays.equals(caKeyPair.getPublic().getEncoded(), 
    					caCert.getPublicKey().getEncoded())) { 
    	    // Use random serial number
    	    useRandomSerialNumbers = true;
    	    issuingCAKeyPairOnHSM = caKeyPair;
    	    issuingCAX509Certificate = caCert;
    	    try {
                issuingCACertificate = Converter.toPemString(caCert);
            } catch (SymphonyPEMFormatException e) {
                throw new CertificateAuthorityException("Failed to convert CA certificate: " + e.getMessage());
            }
    	} else {
    		throw new CertificateAuthorityException("The pub key in RSA key pair does not match the public key in the cert");
    	}
    }
    
    /**
     * This method is used to generate a signed certificate from a certificate request. The resulting certificate is
     * valid from the time of generation and can be used to authenticate clients. The certificate is valid for the
     * default of 1461 days (4 years).
     * 
     * @param CSR The PEM encoded certificate request that will be used to generate the client's certificate.
     * @return PEM encoded certificate generated from the certificate request.
     * @throws SymphonyInputException The certificate request passed as a parameter is invalid or equals null.
     * @throws SymphonySignatureException Error during signing
     * @throws UnsupportedEncodingException Encoding not supported during signing.
     */
    public String Sign(String CSR) throws SymphonyInputException, SymphonyPEMFormatException,
            SymphonySignatureException, UnsupportedEncodingException {
        return (Sign(CSR, DefaultCertValidInXDays, DefaultCertValidForXDays));
    }

    /**
     * Sign the specified Certificate Signing Request using a specific serial number, valid starting x days from today.
     * Valid for X Days
     * 
     * @param CSR CSR to sign
     * @param ValidStartingInXDays Number of days from now to consider this certificate valid from
     * @param ValidForXDays Number of days from now to consider this certificate valid till
     * @return String A PEM-encoded signed certificate
     * @throws UnsupportedEncodingException Encoding not supported during signing.
     * @throws SymphonyInputException The certificate request passed as a parameter is invalid or equals null.
     * @throws SymphonySignatureException Error during signing
     * @throws SymphonyPEMFormatException Invalid PEM format
     */
    public String Sign(String CSR, int ValidStartingInXDays, int ValidForXDays) throws UnsupportedEncodingException,
            SymphonyInputException, SymphonySignatureException, SymphonyPEMFormatException {
        String SignedCSR = null;
        // The serial comes from 20 random bytes or from the sequential counter, depending on how
        // the attributes were set.
        if (useRandomSerialNumbers) {
            SignedCSR =
                    Cert.signCSR(CSR, caRSAKeyPair, caCertificate, getRandomSerialNumber(), ValidStartingInXDays,
                            ValidForXDays);
        } else {
            SignedCSR =
                    Cert.signCSR(CSR, caRSAKeyPair, caCertificate, getNextSerialNumber(), ValidStartingInXDays,
                            ValidForXDays);
        }
        return (SignedCSR);
    }

    private boolean validateUserCertRequest(Long userId, String certRequest) {
        // A userId of 0 or less skips the subject check. signCertRequest(String) relies on this by
        // passing 0.
        if (userId <= 0)
            return true;

        boolean valid = false;
        try {
            // Make sure uid in DN equals userId
            String subjectName = Converter.getSubjectFromPemPKCS10(certRequest);
            LdapName dn = new LdapName(subjectName);
            List<Rdn> rdnList = dn.getRdns();
            for (int i = 0; i < rdnList.size() && !valid; i++) {
                Rdn rdn = rdnList.get(i);
                if (rdn.getType().equalsIgnoreCase("UID")) {
                    String uid = rdn.getValue().toString();
                    // A non-numeric UID throws, and the request is rejected. Any one UID component
                    // equal to userId accepts it.
                    if (uid != null && Long.parseLong(uid) == userId) {
                        valid = true;
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("User certificate request validation failed: ", e);
        }
        return valid;
    }

    /**
     * Sign a certificate request
     * 
     * @param userId User Id for certificate request
     * @param certRequest request to generate certificate
     * @return PEM encoded certificate signed by the CA
     */
    public String signCertRequest(Long userId, String certRequest) throws SymphonyInputException,
            SymphonyPEMFormatException, SymphonySignatureException, UnsupportedEncodingException,
            CertificateAuthorityException, SymphonyHSMException {
        String issuedPemCert = null;
        // Signing needs the issuing CA to be enabled and initialized, and a crypto provider to be
        // present. All other cases throw rather than return null.
        if (enabledIssuingCA && initializedIssuingCA && cryptoProvider != null) {
            if (validateUserCertRequest(userId, certRequest)) {
                issuedPemCert = cryptoProvider.signCertificateRequest(userId, certRequest);
            } else {
                throw new CertificateAuthorityException("User certificate request rejected: " + userId);
            }
        } else {
            throw new CertificateAuthorityException("CertificateAuthority configuration issue: "
                    + " enabled: " + enabledIssuingCA
                    + " initialized: " + initializedIssuingCA
                    + " cryptoProvider: " + (cryptoProvider != null ? 
                    "available (" + cryptoProvider.getClass().getName() + ")" : "NOT available"));
        }

        return issuedPemCert;
    }

    /**
     * Sign a certificate request
     * 
     * @param certRequest request to generate certificate
     * @return PEM format of certificate signed by the CA
     */
    public String signCertRequest(String certRequest) throws SymphonyInputException, SymphonyPEMFormatException,
            SymphonySignatureException, UnsupportedEncodingException, CertificateAuthorityException,
            SymphonyHSMException {
        return signCertRequest(0L, certRequest);
    }

    /**
     * Returns the certificate associated with this certificate authority.
     * 
     * @return PEM encoded certificate, or null if a certificate was not assigned.
     */
    public String getCert() {
        return (caCertificate);
    }

    /**
     * Returns the issuing CA key pair  
     * 
     * @return key pair on HSM or null if not configured
     */
    public KeyPair getIssuingCAKeyHandle() {
        return issuingCAKeyPairOnHSM;
    }
    
    /**
     * Returns the issuing CA key associated with this certificate authority.
     * 
     * @return PEM encoded key
     */
    public String getIssuingCAKey() {
        return (issuingCAKeyPair);
    }

    /**
     * Return the issuing certificate associated with this certificate authority.
     * 
     * @return issuing certificate
     */
    public String getIssuingCACertificate() {
        return issuingCACertificate;
    }

    /**
     * Return the issuing certificate chain associated with this certificate authority.
     * 
     * @return issuing certificate chain
     */
    public String getIssuingCACertificateChain() {
        if (issuingCACertificateChain == null && issuingCAX509CertificateChain != null) {
            issuingCACertificateChain = certificateChainToPemString(issuingCAX509CertificateChain);
        }
        // Without a chain, the single issuing certificate is returned instead.
        return issuingCACertificateChain != null ? issuingCACertificateChain : issuingCACertificate;
    }

    /**
     * Return the issuing certificate chain in X509Certificate array
     * 
     * @return issuing certificate chain in an array of X509Certificate objects
     */
    public X509Certificate[] getIssuingCAX509CertificateChain() {
        return issuingCAX509CertificateChain;
    }

    /**
     * Return the CA certificate in X509Certificate format
     * 
     * @return CA certificate
     */
    public X509Certificate getIssuingCAX509Certificate() {
        return issuingCAX509Certificate;
    }

    /**
     * Return the CA certificate request that can be used to renew the CA certificate
     * 
     * @return CA certificate request
     */
    public String getIssuingCACertificateRequest() {
        // The request is built once and cached. While it stays null, each call tries again.
        if (issuingCACertificateRequest == null && enabledIssuingCA && initializedIssuingCA && cryptoProvider != null) {
            try {
                // The SignatureInstance must have been generated the same way as Certificate (i.e.
                // same digest/signature algorithm combination except that an extractable key pair is needed here
                Signature signature = cryptoProvider.getCASignatureInstance("SHA256withRSA");
                if (signature == null)
                    return null;

                // The request for the CA public key, with the CA name as subject, is encoded with
                // BouncyCastle and signed through the provider's Signature.
                // A null issuingCAX509Certificate throws here. It ends in the catch below, so the
                // method returns null.
                CertificationRequestInfo info = new CertificationRequestInfo(
                        org.bouncycastle.asn1.x500.X500Name.getInstance(new X500Name(getCAName()).getEncoded()),
                        SubjectPublicKeyInfo.getInstance(issuingCAX509Certificate.getPublicKey().getEncoded()),
                        new DERSet());
                signature.update(info.getEncoded(ASN1Encoding.DER));
                byte[] pkcs10Bytes = new CertificationRequest(info,
                        new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA"),
                        new DERBitString(signature.sign())).getEncoded(ASN1Encoding.DER);
                String pkcs10B64 = Base64.encodeBase64String(pkcs10Bytes);
                StringBuilder sb = new StringBuilder("-----BEGIN CERTIFICATE REQUEST-----\n");
                sb.append(pkcs10B64);
                sb.append("\n-----END CERTIFICATE REQUEST-----\n");
                issuingCACertificateRequest = sb.toString();
                LOG.info("CA certificate request:\n{}\n", issuingCACertificateRequest);
            } catch (Exception e) {
                LOG.error("Failed to generate CA certificate request: ", e);
            }
        }

        return issuingCACertificateRequest;
    }

    // Validate a CA certificate that is to become the trusted CA
    private boolean validateTrustedCACertificate(X509Certificate trustedCA) {
        if (trustedCA == null)
            return false;

        // Offering the current trusted CA again returns false, so the caller does not reinstall
        // it.
        if (trustedCA != null && trustedX509Certificate != null && trustedX509Certificate.equals(trustedCA)) {
            // Nothing changed
            return false;
        }

        try {
            // The trusted CA must be self-signed and valid now.
            trustedCA.verify(trustedCA.getPublicKey());
            trustedCA.checkValidity();

            // Make sure it is a CA certificate
            if (trustedCA.getBasicConstraints() == -1) {
                LOG.error("Certificate to be trusted issued to '{}' is NOT a CA certificate.\n",
                        trustedCA.getSubjectDN().getName());
                return false;
            }

            // Check if we are renewing certificate chain 
            if (trustedX509Certificate != null) {
                // Make sure certificate validity is extended and public key is same
                if (trustedX509Certificate.getNotAfter().after(trustedCA.getNotAfter()) ||
                        !Arrays.equals(trustedCA.getPublicKey().getEncoded(),
                                trustedX509Certificate.getPublicKey().getEncoded())) {
                    LOG.error("Certificate to be trusted issued to '{}' is NOT renewed CA certificate.\n",
                            trustedCA.getSubjectDN().getName());
                    return false;
                }
            }

        } catch (Exception e) {
            LOG.error("Certificate to be trusted issued to '{}' cannot be validated due to {}\n",
                    trustedCA.getSubjectDN().getName(), e.getMessage());
            return false;
        }

        return true;
    }

    // Check if any of the certificates in issuingCAX509CertificateChain have been updated
    private boolean validateCAChain(X509Certificate[] caChain, X509Certificate trustedCA) {
        if ((caChain == null) || (trustedCA == null))
            return false;
        // Renewal is compared position by position, and only when the old and new chains have the
        // same length. A chain of a different length skips the renewal checks.
        boolean checkChainRenewal =
                (issuingCAX509CertificateChain != null) && (issuingCAX509CertificateChain.length == caChain.length);
        int renewalIndex = 0;
        LOG.debug("checkChainRenewal=" + checkChainRenewal);
        for (int i = 0; checkChainRenewal && i < caChain.length; i++) {
            // Count certificates that differ from the current chain
            if (!issuingCAX509CertificateChain[i].equals(caChain[i]))
                renewalIndex++;
        }

        // If every certificate equals the current one, the chain is reported as unchanged and
        // rejected.
        if (checkChainRenewal && renewalIndex == 0) {
            LOG.info("Certificate chain is not modified");
            return false;
        }

        renewalIndex = 0;
        for (int i = 0; i < caChain.length; i++) {
            try {
                // Each certificate is checked against the next one. The last certificate is
                // checked against its own key, so the chain must end in a self-signed root,
                // ordered leaf first.
                int j = (i + 1 < caChain.length) ? i + 1 : i;
                caChain[i].verify(caChain[j].getPublicKey());
                caChain[i].checkValidity();

                // Validate distinguished name
                if (!caChain[i].getIssuerX500Principal().equals(caChain[j].getSubjectX500Principal())) {
                    LOG.error("DN mismatch:\n{}\n{}\n", caChain[i].getIssuerDN().getName(),
                            caChain[j].getSubjectDN().getName());
                    return false;
                }

                // Make sure the certificate issued has basic constraint not -1 (end entity)
                if (caChain[i].getBasicConstraints() == -1) {
                    LOG.error("Certificate issued to '{}' is NOT a CA certificate.\n",
                            caChain[i].getSubjectDN().getName());
                    return false;
                }

                // Count certificates renewed compared to the current chain
                if (checkChainRenewal) {
                    // Renewed when validity moved forward or serial number changed
                    if (caChain[i].getNotAfter().after(issuingCAX509CertificateChain[i].getNotAfter())
                            || caChain[i].getNotBefore().after(issuingCAX509CertificateChain[i].getNotBefore())
                            || caChain[i].getSerialNumber()
                            .compareTo(issuingCAX509CertificateChain[i].getSerialNumber()) != 0) {
                        renewalIndex++;
                        LOG.info("New certificate " + caChain[i].getSerialNumber().toString(16) + " with validity: "
                                + caChain[i].getNotBefore() + " - " + caChain[i].getNotAfter());
                        LOG.info("Current certificate "
                                + issuingCAX509CertificateChain[i].getSerialNumber().toString(16) + " with validity: "
                                + issuingCAX509CertificateChain[i].getNotBefore() + " - "
                                + issuingCAX509CertificateChain[i].getNotAfter());

                    }

                }
            } catch (Exception e) {
                LOG.error("Certificate issued to '{}' cannot be validated due to {}\n",
                        caChain[i].getSubjectDN().getName(), e.getMessage());
                return false;
            }
        }

        if (checkChainRenewal && renewalIndex == 0) {
            LOG.info("Certificate chain is not renewed");
            return false;
        }

        // The root must be exactly the trusted CA certificate held by this authority.
        if (!trustedCA.equals(caChain[caChain.length - 1])) {
            LOG.error("Certificate chain is not trusted");
            return false;
        }

        return true;
    }

    /**
     * Import a certificate chain
     * 
     * @param certificateChain Certificate chain in PEM format (comma separated), followed by '_' and the trusted CA
     *            certificate in PEM format
     * @return true if the certificate chain was imported
     */
    public boolean importCertificateChain(String certificateChain) {
        boolean success = false;
        if (certificateChain == null) {
            LOG.error("Missing certificate chain");
            return false;
        }
        if (enabledIssuingCA && initializedIssuingCA && cryptoProvider != null && issuingCAX509Certificate != null) {
            // The expected input is "pem0,pem1,pem2_trustedPem". Standard Base64 PEM bodies
            // contain neither '_' nor ',', so both work as separators.
            String[] newCertificates = certificateChain.split("_");
            if (newCertificates != null && newCertificates.length == 2 && !newCertificates[1].isEmpty()) {
                String toBeTrusted = newCertificates[1];
                if (toBeTrusted != null || trustedX509Certificate != null) {
                    String[] certificates = newCertificates[0].split(",");
                    X509Certificate[] x509Certificates = new X509Certificate[certificates.length];
                    X509Certificate x509ToBeTrusted = null;

                    try {
                        // Check trusted certificate
                        x509ToBeTrusted = Converter.getCertificateFromPem(toBeTrusted);
                        // The trusted CA is replaced before the chain is checked. A new trusted
                        // certificate can be kept even when the chain below is then rejected.
                        if (validateTrustedCACertificate(x509ToBeTrusted)) {
                            if (cryptoProvider.setTrustedCertificate(x509ToBeTrusted)) {
                                trustedX509Certificate = x509ToBeTrusted;
                            }
                        }

                        // Check certificate chain
                        if (certificates.length != 3) {
                            LOG.warn("Incorrect certificate chain length: {}", certificates.length);
                            return false;
                        }

                        for (int i = 0; i < certificates.length; i++) {
                            x509Certificates[i] = Converter.getCertificateFromPem(certificates[i]);
                        }

                        // Validate that the certificate chain is based on issuing CA key
                        if (!(Arrays.equals(x509Certificates[0].getPublicKey().getEncoded(),
                                issuingCAX509Certificate.getPublicKey().getEncoded()))) {
                            LOG.error("New CA certificate chain is NOT based on CA key");
                            return false;
                        }
                    } catch (SymphonyPEMFormatException e) {
                        LOG.error("Certificate format issue {}", e);
                        return false;
                    }

                    // The chain is validated against trustedX509Certificate, which may have been
                    // replaced just above.
                    if (validateCAChain(x509Certificates, trustedX509Certificate)) {
                        // Install certificate chain
                        if (cryptoProvider.setCertificateChain(x509Certificates)) {
                            // Update authority attributes to be used in subsequent calls
                            issuingCACertificateChain = newCertificates[0];
                            issuingCACertificate = certificates[0];
                            issuingCAX509Certificate = x509Certificates[0];
                            issuingCAX509CertificateChain = x509Certificates.clone();
                            success = true;
                            LOG.info("Imported new certificate chain:\n{}", certificateChain);
                        } else {
                            LOG.error("Failed to set certificate chain.");
                        }
                    }
                } else {
                    LOG.error("Trusted CA certificate not properly configured");
                }
            }
        } else {
            LOG.error("Issuing CA not properly configured");
        }
        return success;
    }
    
    /**
     * Compute a cryptographic signature over a string that identifies a user and a thread.
     * The user and thread ID's passed into this method will be used to create the signature.
     * 
     * @param userId user ID
     * @param threadId thread ID
     * @return base 64 encoded cryptographic signature.
     * @throws SymphonySignatureException thrown if the signature is not initialized or signing fails
     */
    public String signSymphonyMembershipProof(long userId, String threadId)
            throws SymphonyInputException, SymphonyPEMFormatException, SymphonyEncryptionException, 
            UnsupportedEncodingException, SymphonySignatureException {
        // The signed text is "userId:threadId", for example "42:abc".
        return safeSign(userId + ":" + threadId);
    }

    private String safeSign(String toSign) throws SymphonyInputException, UnsupportedEncodingException,
            SymphonyEncryptionException, SymphonyPEMFormatException, SymphonySignatureException {
        if (signature != null) {
            // getBytes uses the platform default charset, so non-ASCII thread IDs can sign
            // differently on differently configured hosts.
            return Base64.encodeBase64String(signature.sign(toSign.getBytes()));
        } else {
            throw new SymphonySignatureException("Uninitialized signature");
        }
    }

    /**
     * Signs an arbitrary string using the certificate authority's private key and returns a base 64 encoded signature.
     * 
     * @param toSign Plain text to sign.
     * @return Base 64 encoded signature of the input stream given the certificate authority's private key.
     * @throws UnsupportedEncodingException Thrown if the plain text string contains unsupported characters
     * @throws SymphonyInputException Thrown if plain text is not provided or is blank
     * @throws SymphonyEncryptionException Thrown if an error occurs while encrypting the plain text
     * @throws SymphonyPEMFormatException Thrown if the certificate authority's private key is invalid
     */
    public String sign(String toSign) throws SymphonyInputException, UnsupportedEncodingException,
            SymphonyEncryptionException, SymphonyPEMFormatException {
        // This signs with the CA key pair directly and does not use the signature object.
        return Base64.encodeBase64String(RSA.Sign(caRSAKeyPair, toSign.getBytes(), 1));
    }

    /**
     * Returns the serial number to be used when next signing a certificate request. The serial number is then
     * incremented for subsequent calls.
     * 
     * @return The next available serial number.
     */
    public synchronized int getNextSerialNumber() {
        return NextSerialNum++;
    }

    /**
     * Return how long the CA certificate is valid in milliseconds
     * 
     * @return certificate validity in milli-seconds
     */
    public static long getCAValidity() {
        // 7305 × 24 × 3600 = 631,152,000 still fits in an int. The multiplication by 1000L then
        // makes it a long: 631,152,000,000 ms.
        return 7305 * 24 * 3600 * 1000L;
    }

    /**
     * Return how long the user certificate is valid in milliseconds
     * 
     * @return certificate validity in milli-seconds
     */
    public static long getUserValidity() {
        // 1461 × 24 × 3600 × 1000L = 126,230,400,000 ms.
        return 1461 * 24 * 3600 * 1000L;
    }

    /**
     * Return how many days the CA certificate is valid for
     * 
     * @return number of days for which the certificate is valid for
     */
    public static int getCAValidityInDays() {
        return 7305;
    }

    /**
     * Return how many days the user certificate is valid for
     * 
     * @return number of days for which the certificate is valid for
     */
    public static int getUserValidityInDays() {
        return 1461;
    }

    private CRLDistributionPointsExtension generateCRLDistributionPointsExtension(String url) {
        CRLDistributionPointsExtension cdpe = null;

        if (url != null) {
            try {
                URIName uri = new URIName(url);
                GeneralName generalName = new GeneralName(uri);
                GeneralNames generalNames = new GeneralNames();
                generalNames.add(generalName);

                DistributionPoint dp = new DistributionPoint(generalNames, null, null);
                List<DistributionPoint> dpList = new ArrayList<DistributionPoint>();
                dpList.add(dp);

                // The extension is non-critical and holds a single URI distribution point. An
                // invalid URI returns null.
                cdpe = new CRLDistributionPointsExtension(false, dpList);
            } catch (IOException e) {
                LOG.error("Fail to generate CRLDistributionPointsExtension", e);
            }
        }

        return cdpe;
    }

    /**
     * Get CRL URL
     * 
     * @return URL string for retrieving CRL, null if URL not configured
     */
    public String getCrlUrl() {
        return crlURL;
    }

    /**
     * Set CRL URL
     * 
     * @param url base URL
     */
    public void setCrlUrl(String url) {
        // The fixed CRL path is appended to the base URL. A null url clears both the URL and the
        // extension.
        this.crlURL = (url != null) ? url + "/webcontroller/certificateauthority/crl" : null;
        this.cdpExtension = generateCRLDistributionPointsExtension(crlURL);
    }

    /**
     * 
     * @return CRLDistributionPointsExtension
     */
    public CRLDistributionPointsExtension getCRLDistributionPointsExtension() {
        return cdpExtension;
    }

    /**
     * Compute and returns the certificate extensions to be applied to the CA
     * 
     * @return The extensions for the CA
     */
    public Extensions getCAExtensions() {
        Extensions exts;
        try {
            exts = new Extensions();
            exts.addBasicConstraints(true, true);
            exts.addAuthorityKeyID(false, true, true);
            exts.addSubjectKeyID(false);
            exts.addKeyUsage(true, true, false, false, false, false, true, true, false, false);
        } catch (SymphonyExtensionException e) {
            LOG.info("Failed to create extensions for CA certificate: ", e);
            exts = null;
        }
        return exts;
    }

    /**
     * Compute and returns the certificate extensions to be applied for key manager
     * 
     * @return The extensions for the KM
     */
    public Extensions getKMExtensions() {
        Extensions exts;
        try {
            exts = new Extensions();
            exts.addAuthorityKeyID(false, true, true);
            exts.addSubjectKeyID(false);
            exts.addKeyUsage(true, true, false, true, true, false, false, false, false, false);
        } catch (SymphonyExtensionException e) {
            LOG.info("Failed to create extensions for CA certificate: ", e);
            exts = null;
        }
        return exts;
    }

    /**
     * Compute and returns the certificate extensions to be applied to the user certificate
     * 
     * @return The extensions for the user
     */
    public Extensions getUserExtensions() {
        Extensions exts;
        try {
            exts = new Extensions();
            exts.addAuthorityKeyID(false, true, true);
            exts.addSubjectKeyID(false);
            exts.addKeyUsage(true, true, false, true, true, false, false, false, false, false);
            exts.addExtendedKeyUsage(false, false, true, false, false, false, false, false, false, false, false);
            // The CRL distribution point is included only when a CRL URL is configured.
            if (crlURL != null)
                exts.addCRLDistributionPoint(false, "URI:" + crlURL);
        } catch (SymphonyExtensionException e) {
            LOG.info("Failed to create extensions for CA certificate: ", e);
            exts = null;
        }
        return exts;
    }

    /**
     * Compute and return the certificate extensions to be applied to CA certificates
     * 
     * @param issuerPublicKey public key of the issuer
     * @param subjectPublicKey public key of the subject
     * @return certificate extensions
     * @throws IOException
     */
    public CertificateExtensions getCACertificateExtensions(PublicKey issuerPublicKey, PublicKey subjectPublicKey)
            throws IOException {
        CertificateExtensions exts = new CertificateExtensions();
        // BasicConstraintsExtension(Boolean is_critical, boolean isCA, int pathLen)
        exts.set("BasicConstraints", new BasicConstraintsExtension(Boolean.TRUE, true, Integer.MAX_VALUE));

        // KeyUsage
        // 0-digital signature, 1-non-repudiation, 2-key encipherment, 3-data encipherment, 4-key agreement,
        // 5-key cert sign, 6-CRL sign, 7-encipher only
        boolean keyUsage[] = {true, false, false, false, false, true, true, false};
        exts.set("KeyUsage", new KeyUsageExtension(keyUsage));
        exts.set("SubjectKeyIdentifier",
                new SubjectKeyIdentifierExtension(new KeyIdentifier(subjectPublicKey).getIdentifier()));
        exts.set("AuthorityKeyIdentifier",
                new AuthorityKeyIdentifierExtension(new KeyIdentifier(issuerPublicKey), null, null));
        return exts;
    }

    /**
     * Compute and return the certificate extensions to be applied to key manager certificates
     * 
     * @param issuerPublicKey public key of the issuer
     * @param subjectPublicKey public key of the subject
     * @return certificate extensions
     * @throws IOException
     */
    public CertificateExtensions getKeyManagerCertificateExtensions(PublicKey issuerPublicKey,
            PublicKey subjectPublicKey) throws IOException {
        CertificateExtensions exts = new CertificateExtensions();

        // KeyUsage
        // digital signature, key encipherment, data encipherment
        boolean keyUsage[] = {true, false, true, true, false, false, false, false};
        exts.set("KeyUsage", new KeyUsageExtension(keyUsage));
        exts.set("SubjectKeyIdentifier",
                new SubjectKeyIdentifierExtension(new KeyIdentifier(subjectPublicKey).getIdentifier()));
        exts.set("AuthorityKeyIdentifier",
                new AuthorityKeyIdentifierExtension(new KeyIdentifier(issuerPublicKey), null, null));

        return exts;
    }

    /**
     * Compute and return the certificate extensions to be applied to user certificates
     * 
     * @param issuerPublicKey public key of the issuer
     * @param subjectPublicKey public key of the subject
     * @return certificate extensions
     * @throws IOException
     */
    public CertificateExtensions getUserCertificateExtensions(PublicKey issuerPublicKey, PublicKey subjectPublicKey)
            throws IOException {
        CertificateExtensions exts = new CertificateExtensions();

        // KeyUsage
        // digital signature, key encipherment, data encipherment
        boolean keyUsage[] = {true, false, true, true, false, false, false, false};
        exts.set("KeyUsage", new KeyUsageExtension(keyUsage));

        // ExtendedKeyUsage
        // client authentication
        ObjectIdentifier clientAuthOid = ObjectIdentifier.of("1.3.6.1.5.5.7.3.2");
        Vector<ObjectIdentifier> v = new Vector<ObjectIdentifier>();
        v.add(clientAuthOid);
        exts.set("ExtendedKeyUsage", new ExtendedKeyUsageExtension(Boolean.FALSE, v));

        // SubjectKeyIdentifier, AuthorityKeyIdentifier, CRLDistributionPoint 
        exts.set("SubjectKeyIdentifier",
                new SubjectKeyIdentifierExtension(new KeyIdentifier(subjectPublicKey).getIdentifier()));
        exts.set("AuthorityKeyIdentifier",
                new AuthorityKeyIdentifierExtension(new KeyIdentifier(issuerPublicKey), null, null));
         
        // The distribution point is added only after setCrlUrl has built it from a non-null URL.
        if (cdpExtension != null)
            exts.set("CRLDistributionPoints", cdpExtension);

        return exts;
    }

    /**
     * Create certificate info for a CA/user certificate to be requested from HSM
     * 
     * @param sn certificate serial number
     * @param issuer issuer distinguished name
     * @param subject subject distinguished name
     * @param issuerPublicKey public key for issuer
     * @param subjectPublicKey public key for subject
     * @param certificateType CertificateType (caCert, userCert, kmCert)
     * @return certificate info
     * @throws CertificateException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public X509CertInfo createX509CertInfo(BigInteger sn, String issuer, String subject, PublicKey issuerPublicKey,
            PublicKey subjectPublicKey, ICryptoProvider.CertificateType certificateType)
                    throws CertificateException, IOException, NoSuchAlgorithmException {
        // Every type other than USER_CERT, including KM_CERT, gets the 20-year CA validity.
        long validity = (certificateType == ICryptoProvider.CertificateType.USER_CERT) ? getUserValidity()
                : getCAValidity();

        CertificateExtensions exts = null;
        // An unknown certificate type leaves exts null, so the certificate info is built without
        // extensions.
        if (certificateType == ICryptoProvider.CertificateType.USER_CERT) {
            exts = getUserCertificateExtensions(issuerPublicKey, subjectPublicKey);
        } else if (certificateType == ICryptoProvider.CertificateType.CA_CERT) {
            exts = getCACertificateExtensions(issuerPublicKey, subjectPublicKey);
        } else if (certificateType == ICryptoProvider.CertificateType.KM_CERT) {
            exts = getKeyManagerCertificateExtensions(issuerPublicKey, subjectPublicKey);
        } 

        return createX509CertInfo(sn, issuer, subject, subjectPublicKey, validity, exts);
    }

    /**
     * Create certificate info for a CA/user certificate to be requested from HSM
     * 
     * @param sn certificate serial number
     * @param issuer issuer distinguished name
     * @param subject subject distinguished name
     * @param subjectPublicKey public key for subject
     * @param validity validity period in milliseconds
     * @param exts certificate extensions,  may be null
     * @return certificate info
     * @throws CertificateException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public X509CertInfo createX509CertInfo(BigInteger sn, String issuer, String subject, PublicKey subjectPublicKey,
            long validity, CertificateExtensions exts)
                    throws CertificateException, IOException, NoSuchAlgorithmException {
        X509CertInfo info = new X509CertInfo();

        // Add all mandatory attributes
        info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
        info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(sn));

        // Validity always starts at the current time. A caller cannot backdate or postdate it
        // here.
        Date notBefore = new Date();
        Date notAfter = new Date(notBefore.getTime() + validity);
        CertificateValidity interval = new CertificateValidity(notBefore, notAfter);
        info.set(X509CertInfo.VALIDITY, interval);

        X500Name issuerDN = new X500Name(issuer);
        X500Name subjectDN = new X500Name(subject);
        info.set(X509CertInfo.SUBJECT, subjectDN);
        info.set(X509CertInfo.ISSUER, issuerDN);

        info.set(X509CertInfo.KEY, new CertificateX509Key(subjectPublicKey));

        // This must match the signature algorithm the crypto provider uses to sign the info.
        String algorithm = "SHA256withRSA";
        AlgorithmId algo = AlgorithmId.get(algorithm);
        info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(algo));

        // Add all extensions
        if (exts != null && exts.getAllExtensions().size() > 0) {
            info.set(X509CertInfo.EXTENSIONS, exts);
        }

        return info;
    }

    /**
     * This default version returns the CA name as specified by the constants
     * 
     * @return certificate authority's name
     */
    public static String getCAName() {

        // The pod is only named when podId is greater than 0
        return new StringBuilder().append("CN=").append(COMMON_STRING)
                .append(podId > 0 ? " for Pod " + podId : "")
                .append(",O=").append(ORG_NAME)
                .append(",C=").append(COUNTRY_CODE)
                .toString();
    }

    public static String getUserSubjectName(String uid, String cn) {
        // Empty or null parts are left out. uid "42" with cn "user1" gives
        // "UID=42,CN=user1,O=...,C=US".
        return new StringBuilder().append((uid != null && uid.length() > 0)
                ? "UID=" + uid + "," : "")
                .append((cn != null && cn.length() > 0) ? "CN=" + cn + "," : "")
                .append("O=").append(ORG_NAME)
                .append(",C=").append(COUNTRY_CODE).toString();
    }

    /**
     * Return the serial number to be used for the next certificate
     * 
     * @return next serial number
     */
    public static BigInteger getRandomSerialNumber() {
        // 20 random bytes are read as an unsigned hex number. The serial is therefore never
        // negative and is below 2^160.
        byte[] bytes = new byte[SERIAL_NUMBER_SIZE];
        random.nextBytes(bytes);

        String randomSerialNumber = Converter.bytesToHex(bytes);
        return new BigInteger(randomSerialNumber, 16);
    }

    public static int getRandomBytesSize() {
        return SERIAL_NUMBER_SIZE;
    }

    /**
     * This is the period between scheduler checks. isItTimeToUpdateCRL uses it to fire early and
     * to limit how far nextUpdate may run ahead.
     */
    public void setCrlCheckInterval(long intervalInMs) {
        checkInterval = intervalInMs;
    }

    public boolean isItTimeToUpdateCRL() {
        boolean needToUpdateCRL = false;

        long now = System.currentTimeMillis();
        // A thisUpdate of 0 means no CRL has been recorded yet, so an update is always requested.
        if (thisUpdate > 0) {
            // Use saved updates
            if (nextUpdate == 0 && crlGenerationInterval > 0) {
                nextUpdate = thisUpdate + crlGenerationInterval;
            }

            // Determine if CRL is generated not too frequently (at least 1 checkInterval apart)
            if (nextUpdate > 0 && checkInterval > 0 && (thisUpdate + crlGenerationInterval + checkInterval) < nextUpdate) {
                nextUpdate = thisUpdate + crlGenerationInterval;
            }

            // Check if we need to update CRL
            if (nextUpdate > 0 && nextUpdate < now) {
                needToUpdateCRL = true;
            }

            // Determine if we need to update CRL before next check due to CRL generation scheduling
            if (nextUpdate > 0 && now < nextUpdate && nextUpdate < (now + checkInterval)) {
                needToUpdateCRL = true;
            }
        } else {
            needToUpdateCRL = true;
        }

        return needToUpdateCRL;
    }

    /**
     * Update CRL entry information
     * 
     * @param crlInfo in CRL number,this update, next update
     * @return true if the CRL needs to be updated
     */
    public boolean updateCRLInfo(String crlInfo) {
        boolean needCRLUpdate = false;

        // The expected form is "crlNumber,thisUpdateMs,nextUpdateMs", for example
        // "12,1700000000000,1700003600000". Strings of 4 characters or fewer are ignored. "0,0,0"
        // is treated as no CRL issued.
        if ((crlInfo != null) && (crlInfo.length() > 4) && (!crlInfo.equals("0,0,0"))) {
            String[] info = crlInfo.split(",");
            if (info != null && info.length > 2) {
                try {
                    // The fields are assigned in order. If a later field fails to parse, crlNumber
                    // and nextCrlNumber are already replaced while the update times keep their old
                    // values.
                    crlNumber = new BigInteger(info[0]);
                    nextCrlNumber = crlNumber.add(BigInteger.ONE);
                    thisUpdate = Long.parseLong(info[1]);
                    nextUpdate = Long.parseLong(info[2]);

                    needCRLUpdate = isItTimeToUpdateCRL();
                } catch (NumberFormatException e) {
                    LOG.error("Invalid number format: '{}'", e.getMessage());
                }
            }
        } else {
            // This branch is reached for "0,0,0" or an unparsable layout. An update is requested
            // only while no CRL number has been recorded in this process.
            if ((crlInfo != null) && (crlInfo.length() > 4) && (crlNumber.compareTo(BigInteger.ZERO) == 0)) {
                needCRLUpdate = true;
            }
        }

        return needCRLUpdate;
    }

    private X509CRLEntry[] getCRLEntries(List<RevocationInfo> revocationInfoList) {
        int n = (revocationInfoList != null) ? revocationInfoList.size() : 0;
        X509CRLEntry[] crlEntries = null;
        // A null or empty list gives a null array, not an empty one.
        if (n > 0) {
            crlEntries = new X509CRLEntry[n];
            for (int i = 0; i < n; i++) {
                RevocationInfo revInfo = revocationInfoList.get(i);

                CRLExtensions crlEntryExts = new CRLExtensions();
                try {
                    int reason = revInfo.getReason();
                    // Values outside the RFC 5280 CRLReason range 0 to 10, and the unassigned
                    // value 7, are reduced to 0 (unspecified).
                    if (reason < 0 || reason > 10 || reason == 7) {
                        reason = 0;
                    }
                    // Reason 0 is written as no reason code extension at all, rather than as an
                    // explicit "unspecified".
                    if (reason > 0) {
                        crlEntryExts.set("CRLReasonCode", new CRLReasonCodeExtension(reason));
                    }
                    if (revInfo.getInvalidity() > 0) {
                        crlEntryExts.set("InvalidityDate", new InvalidityDateExtension(new Date(revInfo.getInvalidity())));
                    }
                } catch (IOException e) {
                    // A failed extension is logged and the entry is still created, with whatever
                    // extensions were set before the failure.
                    LOG.error("Failed to create CRLEntryExtension: '{}'", e.getMessage(), e);
                }

                crlEntries[i] = new X509CRLEntryImpl(revInfo.getSerialNumber(), new Date(revInfo.getDate()), crlEntryExts);
            }
        }

        return crlEntries;
    }

    /**
     * Generate CRL from a list of RevocationInfo which may include CRL entries
     * 
     * @param revocationInfoList list of RevocationInfo
     * @return String of PEMformat of CRL
     */
    public String generateCRL(List<RevocationInfo> revocationInfoList) {
        String crl = null;
        if ((enabledIssuingCA && initializedIssuingCA) && cryptoProvider != null) {
            // Move nextUpdate up to the current time when it has already passed
            long now = System.currentTimeMillis();
            // If the scheduled time has already passed, the new nextUpdate is counted from now
            // rather than from the missed time. Otherwise it would already be in the past.
            // Example: nextUpdate T, now T+3h, interval 1h gives a new nextUpdate of T+4h.
            if (nextUpdate > 0 && now > nextUpdate)
                nextUpdate = now;

            // Set nextUpdate only when configured
            if (nextUpdate > 0)
                nextUpdate = (crlGenerationInterval > 0) ? nextUpdate + crlGenerationInterval : 0;

            Date next = (nextUpdate > 0) ? new Date(nextUpdate) : null;
            try {
                // nextCrlNumber is not advanced here. updateCRLNumber advances it once the signed
                // CRL is read back, so a failed signing reuses the same number.
                crl = cryptoProvider.signCRL(nextCrlNumber, new Date(now), next, getCRLEntries(revocationInfoList));
            } catch (Exception e) {
                LOG.error("Failed to generate CRL: '{}'", e.getMessage());
            }
        }

        return crl;
    }

    /**
     * Update CRL number and update times from a CRL
     * 
     * @param crl CRL in PEM format
     */
    public void updateCRLNumber(String crl) {
        try {
            X509CRL x509CRL = Converter.getCRLFromPem(crl);
            thisUpdate = x509CRL.getThisUpdate().getTime();
            nextUpdate = (x509CRL.getNextUpdate() != null) ? x509CRL.getNextUpdate().getTime() : 0;
            // The numbers move only after the CRL decodes. A PEM error leaves the CRL number and
            // the update times untouched.
            crlNumber = nextCrlNumber;
            nextCrlNumber = crlNumber.add(BigInteger.ONE);
        } catch (SymphonyPEMFormatException e) {
            LOG.error("Failed to decode CRL: {}", e.getMessage());
        }
    }

    public BigInteger getCRLNumber() {
        return crlNumber;
    }
}
