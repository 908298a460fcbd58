/*
 * Supplies message and page templates plus stateless helpers for an HTTP(S) server. The helpers
 * pull the bracketed index out of a filter string, find a named cookie's value among request
 * cookies, produce random byte arrays, map status codes to reason phrases, and trim or extract
 * parts of URLs. They don't call one another and keep no state of their own, so they may be called
 * in any order. The only shared state they touch is the global SBDumper.Dumper, which
 * extractSessionID and generateRandomArray check before tracing. Malformed filter strings surface
 * as EElSimpleHTTPSServerError carrying the caller's message.
 */
package obnorix.HTTP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Declared final and made up solely of static members, so everything is reached through the class
 * name; the string constants have package access and are therefore visible only to classes in
 * obnorix.HTTP.Server.
 */
final public class SBHTTPSServer {

    static final String SInvalidRequest = "Invalid client request.";

    static final String SAuthRealm = "ObnoRix";

    /**
     * Login page whose form POSTs to the %URL% marker; %LOGIN% and %PASSWORD% stand in for the
     * input field names, and %CSRF% with %CSRF_TOKEN% for the hidden anti-forgery field's name and
     * value, each marker being literal text until replaced.
     */
    static final String SAuthFormTemplate = "<html><head><title>HTTP Login Page</title></head><body><center><h1>Enter login credentials</h2>" +
        "<form action=\"%URL%\" method=\"POST\">" +
        "Login:<br/><input type=\"text\" name=\"%LOGIN%\"/><br/>" +
        "Password:<br/><input type=\"password\" name=\"%PASSWORD%\"/><br/>" +
        "<input type=\"hidden\" name=\"%CSRF%\" value=\"%CSRF_TOKEN%\"/>" +
        "<input type=\"submit\" value=\"Login\"/></form></center></body></html>";

    /**
     * Error texts for authorization attempts that cannot go ahead because the realm property or a
     * required event handler is missing; the third one concerns Digest authentication only.
     */
    static final String SAuthRealmNotSet = "Unable to authorize the user: AuthRealm property value not set";

    static final String SOnVerifyUserAuthInfoNotSet = "Unable to authorize the user: OnVerifyUserAuthInfo event handler has not been assigned.";

    static final String SOnGetUserDigestAuthInfoNotSet = "Unable to authorize the user using Digest authentication: OnGetUserDigestAuthInfo event handler has not been assigned.";

    /**
     * Fixed JSON body reporting invalid_request, sent as is with no substitution.
     */
    static final String SJsonInvalidRequest = "{\"error\":\"invalid_request\"}";

    /**
     * Format string for an access-token JSON reply; arguments go in order as access token, expiry
     * as an integer (%d), refresh token and token type, and the three string slots are already
     * wrapped in quotes by the template.
     */
    static final String SJsonAccessToken = "{\"access_token\":\"%s\", \"expires_in\":%d, \"refresh_token\":\"%s\", \"token_type\":\"%s\"}";

    /**
     * OAuth2 consent page: %APPNAME% and %SCOPE% fill the headings, and the Yes and No buttons run
     * script that navigates to %ALLOW_URL% or %DENY_URL%, so those two markers end up inside a
     * JavaScript string literal.
     */
    static final String SConfirmPageTemplate = "<html><head><title>ObnoRix OAuth2 Confirmation Page</title></head><body><center><h1>An application would like to connect to your account!</h1><h2>The application %APPNAME% would like the ability to access:</h2><h3>%SCOPE%</h3><button type=\"button\" id=\"yes\">Yes</button><button type=\"button\" id=\"no\">No</button></center><script>document.getElementById('yes').onclick = function() {window.location = \"%ALLOW_URL%\";};document.getElementById('no').onclick = function() {window.location = \"%DENY_URL%\";};</script></body></html>";

    /**
     * Error texts for an unknown connection ID and for malformed request or response filter
     * strings; extractFilterIndex raises whatever message it is handed as Error.
     */
    static final String SWrongConnectionId = "Wrong HTTP(S) connection ID";

    static final String SWrongRequestFilterFormat = "Wrong request filter string format";

    static final String SWrongResponseFilterFormat = "Wrong response filter string format";

    /**
     * Messages for multipart parsing failures, calls made in the wrong WebSockets mode, and OAuth2
     * requests from an unknown client or with no session.
     */
    static final String SInvalidMultipartFormContent = "Error parsing multipart/form-data content.";
    static final String SMethodSupportedInWSMode = "The method can be invoked only in WebSockets mode";
    static final String SMethodNotSupportedInWSMode = "The method can not be invoked in WebSockets mode";
    static final String SUnknownOAuth2Client = "Unknown OAuth2 client request";
    static final String SNoSessionCreated = "No session exists for current user to initialize OAuth2";


    /**
     * Returns the characters enclosed by '[' and ']' in Filter; the bracket positions come from
     * SBStrUtils.stringIndexOf, and the distance between them decides both whether the string is
     * accepted and how many characters are copied.
     */
    public static final String extractFilterIndex(String Filter, String Error) {
        int i = 0;
        int j = 0;
        // Character code 91 is '['.
        char sub = ((char) 91);
        i = SBStrUtils.stringIndexOf(Filter, sub);
        // Character code 93 is ']'.
        char sub1 = ((char) 93);
        j = SBStrUtils.stringIndexOf(Filter, sub1);
        // j now holds the distance from '[' to ']'; for "resp[12]" the brackets are 3 positions
        // apart.
        j = j - i;
        // A distance under 1 means ']' sits before '[', or both lookups returned the same value,
        // as when neither bracket is present; the caller's Error text is then thrown. "[]" passes
        // with distance 1 and leaves j - 1 = 0 characters to copy.
        if (j < 1) {
            throw new EElSimpleHTTPSServerError(Error);
        }
        // Starts just past '[' and passes j - 1, the count of characters strictly between the
        // brackets: 3 - 1 = 2 yields "12" in the example above.
        return SBStrUtils.stringSubstring(Filter, i + 1, j - 1);
    }


    /**
     * Searches the request's cookie strings for an attribute named cookieName, writes its value to
     * result[0] and returns true on the first match; with no match result[0] stays empty and false
     * is returned. Each cookie string is split into attributes at ';' or ',', and each attribute
     * is split again at '=' with its first two tokens taken as name and value.
     */
    public static final boolean extractSessionID(TElHTTPServerRequestParams Params, String cookieName, String dumpContext, String[] result) {
        result[0] = null;
        // The out-value starts as the empty string, so callers see empty text rather than null
        // when nothing matches.
        result[0] = SBStrUtils.EmptyString;
        String nameStr = "";
        String valueStr = "";
        boolean found = false;

        // Both tokenizers are created up front and reused for every cookie and attribute; the
        // nested try/finally blocks free each one even if parsing throws.
        TElStringTokenizer cookieTok = new TElStringTokenizer();
        try {
            TElStringTokenizer nameAttrTok = new TElStringTokenizer();
            try {
                cookieTok.setDelimiters(";,");
                // Character code 34 is the double quote; it is set as both opening and closing
                // quote so a quoted value keeps any ';' or ',' inside it, and the quotes are left
                // on the token for the second pass.
                char sub = ((char) 34);
                cookieTok.setOpeningQuote(sub);
                char sub1 = ((char) 34);
                cookieTok.setClosingQuote(sub1);
                cookieTok.setTrimQuotes(false);
                // Spaces around each attribute are trimmed and empty pieces such as those from
                // ";;" are dropped, so "a=1; sid=xyz" yields "a=1" and "sid=xyz".
                cookieTok.setTrimSpaces(true);
                cookieTok.setReturnEmptyTokens(false);
                // The '=' splitter strips the quotes the first pass kept and does return empty
                // tokens, so the pieces on either side of '=' are still read even when empty.
                nameAttrTok.setDelimiters("=");
                nameAttrTok.setTrimQuotes(true);
                nameAttrTok.setReturnEmptyTokens(true);

                TElStringList attr;
                int i = 0;
                int lastCookie;
                // Cookies are scanned by index up to getCount() - 1; an empty cookie list skips
                // the loop and leaves found false.
                for (i = 0, lastCookie = Params.getCookies().getCount() - 1; i <= lastCookie; i++) {
                    // The cookie tokenizer is reused by resetting its source string for each
                    // cookie.
                    cookieTok.setSourceString(Params.getCookies().getString(i));
                    // The list from getAll is freed in the finally below once this cookie has been
                    // processed, whether or not it matched.
                    attr = cookieTok.getAll();
                    try {
                        int j = 0;
                        int lastAttr;
                        for (j = 0, lastAttr = attr.getCount() - 1; j <= lastAttr; j++) {
                            nameAttrTok.setSourceString(attr.getString(j));
                            String[] nameStr_ref = {nameStr};
                            // The single-element arrays serve as out-parameters for getNext; the
                            // first token is the name, and an attribute that yields no name is
                            // skipped.
                            if (nameAttrTok.getNext(nameStr_ref)) {
                                nameStr = nameStr_ref[0];
                                String[] valueStr_ref = {valueStr};
                                // Only an attribute that also yields a second token, the value,
                                // can match; a bare flag with no '=' gives no value and is passed
                                // over.
                                if (nameAttrTok.getNext(valueStr_ref)) {
                                    valueStr = valueStr_ref[0];
                                    // Names are compared with SBStrUtils.stringEquals against
                                    // cookieName; the first match wins, so a later attribute with
                                    // the same name is never read.
                                    if (SBStrUtils.stringEquals(cookieName, nameStr)) {
                                        result[0] = valueStr;
                                        found = true;
                                        // This break leaves only the attribute loop; the found
                                        // check after the finally block ends the cookie loop as
                                        // well.
                                        break;
                                    }
                                } else {
                                    // Whatever getNext left in the out-array is copied back even
                                    // on failure; this does not affect later matches, because name
                                    // and value are read afresh for each attribute.
                                    valueStr = valueStr_ref[0];
                                }
                            } else {
                                nameStr = nameStr_ref[0];
                            }
                        }
                    } finally {
                        // freeAndNil works through an Object array, so the freed list is read back
                        // from it to keep the local variable in step.
                        Object[] attr_ref = {attr};
                        SBUtils.freeAndNil(attr_ref);
                        attr = (TElStringList) attr_ref[0];
                    }
                    if (found) {
                        break;
                    }
                }
            } finally {
                // The attribute tokenizer is freed before the cookie tokenizer, the reverse of
                // creation order.
                Object[] nameAttrTok_ref = {nameAttrTok};
                SBUtils.freeAndNil(nameAttrTok_ref);
                nameAttrTok = (TElStringTokenizer) nameAttrTok_ref[0];
            }
        } finally {
            // The cookie tokenizer is freed in the outermost finally, so it is released even if
            // creating the attribute tokenizer throws.
            Object[] cookieTok_ref = {cookieTok};
            SBUtils.freeAndNil(cookieTok_ref);
            cookieTok = (TElStringTokenizer) cookieTok_ref[0];
        }
        // a found session ID is returned without tracing
        if (!found && SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            // Traces at debug level under dumpContext, and only when a dumper is installed and its
            // level's ordinal is nonzero; in this branch result[0] is still the empty string and
            // found is false.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, dumpContext, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractSessionID", new StringBuilder("SessionID: ").append(result[0]).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, dumpContext, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractSessionID", new StringBuilder("Result: ").append(SBUtils.sbBoolToStr(found)).toString());
        }
        return found;
    }

    /**
     * Returns a new array of Size bytes filled by SBRandom.sbRndGenerate; Size 0 gives an empty
     * array, and a negative Size makes the allocation throw NegativeArraySizeException before the
     * generator is called.
     */
    public static final byte[] generateRandomArray(int Size) {
        byte[] result;
        result = new byte[Size];
        SBRandom.sbRndGenerate(result, 0, Size);
        // With a dumper installed and a nonzero level ordinal, the generated bytes themselves are
        // written to the trace at ddlTrace level.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPServer", "SBHTTPSServer", "", "GenerateRandomArray", "Result:");
            // result is never null here, so the length argument always comes from result.length.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPServer", "SBHTTPSServer", "", "GenerateRandomArray", result, 0, (result != null ? result.length : 0));
        }
        return result;
    }

    /**
     * Maps an HTTP status code to its reason phrase, or to the empty string for any code not
     * listed. The nested ifs compare against a running difference: i is recomputed as Code minus
     * the previously tested code and checked against the gap to the next one, so each test amounts
     * to Code equalling a single value.
     */
    public static final String getDefaultReasonPhrase(int Code) {
        String result;
        int i = 0;
        // This first value of i is overwritten before it is read; the check for 100 compares Code
        // directly.
        i = Code - 100;
        if (Code == 100) {
            result = "Continue";
        } else {
            i = Code - 100;
            if (i == 1) {
                result = "Switching Protocols";
            } else {
                i = Code - 101;
                if (i == 1) {
                    result = "Processing";
                } else {
                    i = Code - 102;
                    // A gap of 98 from 102 tests for 200: Code 200 gives 200 - 102 = 98 and
                    // returns "OK".
                    if (i == 98) {
                        result = "OK";
                    } else {
                        i = Code - 200;
                        if (i == 1) {
                            result = "Created";
                        } else {
                            i = Code - 201;
                            if (i == 1) {
                                result = "Accepted";
                            } else {
                                i = Code - 202;
                                if (i == 1) {
                                    result = "Non-Authoritative Information";
                                } else {
                                    i = Code - 203;
                                    if (i == 1) {
                                        result = "No Content";
                                    } else {
                                        i = Code - 204;
                                        if (i == 1) {
                                            result = "Reset Content";
                                        } else {
                                            i = Code - 205;
                                            if (i == 1) {
                                                result = "Partial Content";
                                            } else {
                                                i = Code - 206;
                                                if (i == 1) {
                                                    result = "Multi-Status";
                                                } else {
                                                    i = Code - 207;
                                                    // A gap of 93 from 207 tests for 300, so codes 208
                                                    // to 299 have no phrase.
                                                    if (i == 93) {
                                                        result = "Multiple Choices";
                                                    } else {
                                                        i = Code - 300;
                                                        if (i == 1) {
                                                            result = "Moved Permanently";
                                                        } else {
                                                            i = Code - 301;
                                                            if (i == 1) {
                                                                result = "Found";
                                                            } else {
                                                                i = Code - 302;
                                                                if (i == 1) {
                                                                    result = "See Other";
                                                                } else {
                                                                    i = Code - 303;
                                                                    if (i == 1) {
                                                                        result = "Not Modified";
                                                                    } else {
                                                                        i = Code - 304;
                                                                        if (i == 1) {
                                                                            result = "Use Proxy";
                                                                        } else {
                                                                            i = Code - 305;
                                                                            // A gap of 2 from 305 tests for 307; 306 has no
                                                                            // phrase and falls through to the empty string.
                                                                            if (i == 2) {
                                                                                result = "Temporary Redirect";
                                                                            } else {
                                                                                i = Code - 307;
                                                                                // A gap of 93 from 307 tests for 400.
                                                                                if (i == 93) {
                                                                                    result = "Bad Request";
                                                                                } else {
                                                                                    i = Code - 400;
                                                                                    if (i == 1) {
                                                                                        result = "Unauthorized";
                                                                                    } else {
                                                                                        i = Code - 401;
                                                                                        if (i == 1) {
                                                                                            result = "Payment Required";
                                                                                        } else {
                                                                                            i = Code - 402;
                                                                                            if (i == 1) {
                                                                                                result = "Forbidden";
                                                                                            } else {
                                                                                                i = Code - 403;
                                                                                                if (i == 1) {
                                                                                                    result = "Not Found";
                                                                                                } else {
                                                                                                    i = Code - 404;
                                                                                                    if (i == 1) {
                                                                                                        result = "Method Not Allowed";
                                                                                                    } else {
                                                                                                        i = Code - 405;
                                                                                                        if (i == 1) {
                                                                                                            result = "Not Acceptable";
                                                                                                        } else {
                                                                                                            i = Code - 406;
                                                                                                            if (i == 1) {
                                                                                                                result = "Proxy Authentication Required";
                                                                                                            } else {
                                                                                                                i = Code - 407;
                                                                                                                if (i == 1) {
                                                                                                                    result = "Request Time-out";
                                                                                                                } else {
                                                                                                                    i = Code - 408;
                                                                                                                    if (i == 1) {
                                                                                                                        result = "Conflict";
                                                                                                                    } else {
                                                                                                                        i = Code - 409;
                                                                                                                        if (i == 1) {
                                                                                                                            result = "Gone";
                                                                                                                        } else {
                                                                                                                            i = Code - 410;
                                                                                                                            if (i == 1) {
                                                                                                                                result = "Length Required";
                                                                                                                            } else {
                                                                                                                                i = Code - 411;
                                                                                                                                if (i == 1) {
                                                                                                                                    result = "Precondition Failed";
                                                                                                                                } else {
                                                                                                                                    i = Code - 412;
                                                                                                                                    if (i == 1) {
                                                                                                                                        result = "Request Entity Too Large";
                                                                                                                                    } else {
                                                                                                                                        i = Code - 413;
                                                                                                                                        if (i == 1) {
                                                                                                                                            result = "Request-URI Too Large";
                                                                                                                                        } else {
                                                                                                                                            i = Code - 414;
                                                                                                                                            if (i == 1) {
                                                                                                                                                result = "Unsupported Media Type";
                                                                                                                                            } else {
                                                                                                                                                i = Code - 415;
                                                                                                                                                if (i == 1) {
                                                                                                                                                    result = "Requested range not satisfiable";
                                                                                                                                                } else {
                                                                                                                                                    i = Code - 416;
                                                                                                                                                    if (i == 1) {
                                                                                                                                                        result = "Expectation Failed";
                                                                                                                                                    } else {
                                                                                                                                                        i = Code - 417;
                                                                                                                                                        // A gap of 6 from 417 tests for 423, so 418 to 422
                                                                                                                                                        // get no phrase.
                                                                                                                                                        if (i == 6) {
                                                                                                                                                            result = "Locked";
                                                                                                                                                        } else {
                                                                                                                                                            i = Code - 423;
                                                                                                                                                            // A gap of 77 from 423 tests for 500.
                                                                                                                                                            if (i == 77) {
                                                                                                                                                                result = "Internal Server Error";
                                                                                                                                                            } else {
                                                                                                                                                                i = Code - 500;
                                                                                                                                                                if (i == 1) {
                                                                                                                                                                    result = "Not Implemented";
                                                                                                                                                                } else {
                                                                                                                                                                    i = Code - 501;
                                                                                                                                                                    if (i == 1) {
                                                                                                                                                                        result = "Bad Gateway";
                                                                                                                                                                    } else {
                                                                                                                                                                        i = Code - 502;
                                                                                                                                                                        if (i == 1) {
                                                                                                                                                                            result = "Service Unavailable";
                                                                                                                                                                        } else {
                                                                                                                                                                            i = Code - 503;
                                                                                                                                                                            if (i == 1) {
                                                                                                                                                                                result = "Gateway Time-out";
                                                                                                                                                                            } else {
                                                                                                                                                                                i = Code - 504;
                                                                                                                                                                                if (i == 1) {
                                                                                                                                                                                    result = "HTTP Version not supported";
                                                                                                                                                                                } else {
                                                                                                                                                                                    // Anything else returns the empty string rather than
                                                                                                                                                                                    // null, including 424 to 499, codes above 505 and
                                                                                                                                                                                    // negative values.
                                                                                                                                                                                    result = "";
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Returns url with its query part cut off: the position of '?' (character code 63) is located
     * and, when it is at least 1, text is removed with SBStrUtils.stringRemove starting at that
     * index.
     */
    public static final String removeURLParams(String url) {
        String result;
        int index = 0;
        //locate params start

        char sub = ((char) 63);
        index = SBStrUtils.stringIndexOf(url, sub);
        // An index below 1 returns url unchanged, which covers a url without '?'; a '#' fragment
        // gets no separate handling.
        if (index >= 1) {
            
            //remove params
            result = SBStrUtils.stringRemove(url, index);
        } else {
            
            //return url
            result = url;
        }
        return result;
    }


    /**
     * Returns only the path of url. Text that already starts with '/' (character code 47) is
     * treated as a path and returned whole; anything else goes through SBStrUtils.parseURL, and
     * its path output becomes the result.
     */
    public static final String urlExtractPath(String url) {
        String result;
        // Null and empty input also go to parseURL, because the '/' test needs a first character.
        if ((url == null) || (url.length() <= 0) || ((url.charAt(0)) != ((char) 47))) {
    
            // One-element arrays act as out-parameters for parseURL; every part is parsed but only
            // path is read, and it stays "" unless parseURL writes to it.
            String[] scheme = {""};
            String[] userName = {""};
            String[] password = {""};
            String[] host = {""};
            short[] port = {(short) 0};
            String[] path = {""};
            String[] query = {""};
            String[] fragment = {""};
    
            SBStrUtils.parseURL(url, true, scheme, userName, password, host, port, path, query, fragment);
            result = path[0];
        } else {
    
            // A value starting with '/' is returned as is, so a query such as "/a?b=1" stays
            // attached; removeURLParams can strip it.
            result = url;
        }
        return result;
    }
}
