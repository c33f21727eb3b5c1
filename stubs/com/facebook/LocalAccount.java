// Part of the Facebook SDK stand-in (not an SDK class): the Facebook account signed in on this
// device and the Facebook side that grants its tokens and answers "me". The identity comes from
// the system properties facebook.id, facebook.email, facebook.first_name, facebook.last_name.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class LocalAccount {

    private static final Set<String> issuedTokens = new HashSet<>();

    private LocalAccount() {
    }

    public static String id() {
        return System.getProperty("facebook.id", "100000000000001");
    }

    public static String email() {
        return System.getProperty("facebook.email", "jean.dupont@example.com");
    }

    public static String firstName() {
        return System.getProperty("facebook.first_name", "Jean");
    }

    public static String lastName() {
        return System.getProperty("facebook.last_name", "Dupont");
    }

    public static String name() {
        return firstName() + " " + lastName();
    }

    /** The account grants the permissions asked for: a new token for them. */
    public static synchronized AccessToken logIn(Collection<String> permissions) {
        String token = UUID.randomUUID().toString().replace("-", "")
                + UUID.randomUUID().toString().replace("-", "");
        issuedTokens.add(token);
        return new AccessToken(token, id(), permissions);
    }

    /**
     * The "me" object with the fields asked for, or null when the token was not granted here.
     * email is given only with the "email" permission; unknown field names are left out.
     */
    static synchronized JSONObject me(AccessToken accessToken, String fields) {
        if (accessToken == null || !issuedTokens.contains(accessToken.getToken())) {
            return null;
        }
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            for (String field : (fields == null ? "id,name" : fields).split(",")) {
                switch (field.trim()) {
                    case "name":
                        me.put("name", name());
                        break;
                    case "first_name":
                        me.put("first_name", firstName());
                        break;
                    case "last_name":
                        me.put("last_name", lastName());
                        break;
                    case "email":
                        if (accessToken.getPermissions().contains("email")) {
                            me.put("email", email());
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
