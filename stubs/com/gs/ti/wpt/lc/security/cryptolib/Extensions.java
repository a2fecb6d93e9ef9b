// Stand-in for the outside native crypto library, written for this project from its callers.
// It does the real work on BouncyCastle.
package com.gs.ti.wpt.lc.security.cryptolib;

import com.torrotra.security.exceptions.SymphonyExtensionException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * X.509 v3 extensions to put in a certificate. Each add method takes the criticality first. The
 * key identifiers are computed when the certificate is built, from its keys. An extension can be
 * added only once.
 */
public class Extensions {

    /** Builds the value of one extension for the certificate being made. */
    private interface Value {
        ASN1Encodable of(PublicKey subjectKey, X500Name issuer, PublicKey issuerKey, BigInteger issuerSerial)
                throws GeneralSecurityException;
    }

    private final Map<ASN1ObjectIdentifier, Value> values = new LinkedHashMap<>();

    private final Map<ASN1ObjectIdentifier, Boolean> critical = new LinkedHashMap<>();

    /**
     * @param ca whether the subject is a certificate authority
     */
    public void addBasicConstraints(boolean isCritical, boolean ca) throws SymphonyExtensionException {
        add(Extension.basicConstraints, isCritical, (s, i, k, n) -> new BasicConstraints(ca));
    }

    /**
     * @param keyId include the identifier of the issuer's key
     * @param issuer include the issuer's name and serial number
     */
    public void addAuthorityKeyID(boolean isCritical, boolean keyId, boolean issuer)
            throws SymphonyExtensionException {
        if (!keyId && !issuer) {
            throw new SymphonyExtensionException("The authority key identifier needs the key id or the issuer");
        }
        add(Extension.authorityKeyIdentifier, isCritical, (s, i, k, n) -> new AuthorityKeyIdentifier(
                keyId ? new JcaX509ExtensionUtils().createSubjectKeyIdentifier(k).getKeyIdentifier() : null,
                issuer ? new GeneralNames(new GeneralName(i)) : null,
                issuer ? n : null));
    }

    public void addSubjectKeyID(boolean isCritical) throws SymphonyExtensionException {
        add(Extension.subjectKeyIdentifier, isCritical,
                (s, i, k, n) -> new JcaX509ExtensionUtils().createSubjectKeyIdentifier(s));
    }

    /**
     * The usage bits follow the order of the KeyUsage bit string.
     */
    public void addKeyUsage(boolean isCritical, boolean digitalSignature, boolean nonRepudiation,
            boolean keyEncipherment, boolean dataEncipherment, boolean keyAgreement, boolean keyCertSign,
            boolean cRLSign, boolean encipherOnly, boolean decipherOnly) throws SymphonyExtensionException {
        boolean[] set = {digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment, keyAgreement,
                keyCertSign, cRLSign, encipherOnly, decipherOnly};
        int[] bits = {KeyUsage.digitalSignature, KeyUsage.nonRepudiation, KeyUsage.keyEncipherment,
                KeyUsage.dataEncipherment, KeyUsage.keyAgreement, KeyUsage.keyCertSign, KeyUsage.cRLSign,
                KeyUsage.encipherOnly, KeyUsage.decipherOnly};
        int usage = 0;
        for (int j = 0; j < set.length; j++) {
            usage |= set[j] ? bits[j] : 0;
        }
        if (usage == 0) {
            throw new SymphonyExtensionException("No key usage selected");
        }
        int keyUsage = usage;
        add(Extension.keyUsage, isCritical, (s, i, k, n) -> new KeyUsage(keyUsage));
    }

    /**
     * The purposes follow the order of their object identifiers (id-kp 1 to 9), then any purpose.
     */
    public void addExtendedKeyUsage(boolean isCritical, boolean serverAuth, boolean clientAuth,
            boolean codeSigning, boolean emailProtection, boolean ipsecEndSystem, boolean ipsecTunnel,
            boolean ipsecUser, boolean timeStamping, boolean ocspSigning, boolean anyExtendedKeyUsage)
            throws SymphonyExtensionException {
        boolean[] set = {serverAuth, clientAuth, codeSigning, emailProtection, ipsecEndSystem, ipsecTunnel,
                ipsecUser, timeStamping, ocspSigning, anyExtendedKeyUsage};
        KeyPurposeId[] ids = {KeyPurposeId.id_kp_serverAuth, KeyPurposeId.id_kp_clientAuth,
                KeyPurposeId.id_kp_codeSigning, KeyPurposeId.id_kp_emailProtection,
                KeyPurposeId.id_kp_ipsecEndSystem, KeyPurposeId.id_kp_ipsecTunnel, KeyPurposeId.id_kp_ipsecUser,
                KeyPurposeId.id_kp_timeStamping, KeyPurposeId.id_kp_OCSPSigning,
                KeyPurposeId.anyExtendedKeyUsage};
        List<KeyPurposeId> purposes = new ArrayList<>();
        for (int j = 0; j < set.length; j++) {
            if (set[j]) {
                purposes.add(ids[j]);
            }
        }
        if (purposes.isEmpty()) {
            throw new SymphonyExtensionException("No extended key usage selected");
        }
        add(Extension.extendedKeyUsage, isCritical,
                (s, i, k, n) -> new ExtendedKeyUsage(purposes.toArray(new KeyPurposeId[0])));
    }

    /**
     * @param location the distribution point as "URI:" followed by the CRL's address
     */
    public void addCRLDistributionPoint(boolean isCritical, String location) throws SymphonyExtensionException {
        if (location == null || !location.startsWith("URI:") || location.length() == 4) {
            throw new SymphonyExtensionException("The CRL distribution point must be given as URI:<address>");
        }
        GeneralName uri = new GeneralName(GeneralName.uniformResourceIdentifier, location.substring(4));
        add(Extension.cRLDistributionPoints, isCritical, (s, i, k, n) -> new CRLDistPoint(new DistributionPoint[] {
                new DistributionPoint(new DistributionPointName(new GeneralNames(uri)), null, null)}));
    }

    /** Adds the extensions to a certificate being built. */
    void applyTo(X509v3CertificateBuilder builder, PublicKey subjectKey, X500Name issuer, PublicKey issuerKey,
            BigInteger issuerSerial) throws SymphonyExtensionException {
        try {
            for (Map.Entry<ASN1ObjectIdentifier, Value> e : values.entrySet()) {
                builder.addExtension(e.getKey(), critical.get(e.getKey()),
                        e.getValue().of(subjectKey, issuer, issuerKey, issuerSerial));
            }
        } catch (CertIOException | GeneralSecurityException e) {
            throw new SymphonyExtensionException(e);
        }
    }

    private void add(ASN1ObjectIdentifier oid, boolean isCritical, Value value) throws SymphonyExtensionException {
        if (values.containsKey(oid)) {
            throw new SymphonyExtensionException("Extension " + oid + " was already added");
        }
        values.put(oid, value);
        critical.put(oid, isCritical);
    }
}
