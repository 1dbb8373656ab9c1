package com.velvadex.android.dal.friend.retrieval;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.GsonFactory;

import java.io.BufferedInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Response wrapper that also carries the errors returned server side.
 * Can be written to a local file.
 */
public class ResponseCustom<T> {

    /**
     * Starts as an empty result so the getters work on an instance built without parsing. Gson
     * replaces it when "result" is present.
     */
    @SerializedName("result")
    private UserSearchResult<T> result = new UserSearchResult<T>();

    /**
     * Gets the parsed objects
     * 
     * @return data
     */
    public List<T> getData() {
        return result.output;
    }
    
    public List<String> getErrors() {
        return result.errors;
    }
    
    /**
     * Replaces any earlier errors with a one-item list.
     */
    private void setError(String message){
        result.errors = new ArrayList<String>(1);
        result.errors.add(message);
    }

    public Integer getResultStatus() {
        return result.status;
    }

    private void setResultStatus(Integer status) {
        result.status = status;
    }
    

    /**
     * Utility function to write the object to disk as JSON for later caching.
     * 
     * @param filename
     * @return
     */
    public boolean writeFile(String filename) {
        // Returns false only on an IOException while writing. A failure to close is ignored. Uses
        // a plain Gson, not the GsonFactory instance.
        boolean success = true;
        FileWriter out = null;
        try {
            Gson gson = new Gson();
            out = new FileWriter(filename);
            gson.toJson(this, out);
        } catch (IOException e) {
            MmfLogger.warn("Could not save file " + filename, e);
            success = false;
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {}
        }
        return success;
    }
    
    /**
     * Parse an inputStream of Json into an object of the correct type.
     * 
     * @param <T1>
     * @param json
     * @param type
     * @return
     */
    public static <T1 extends ResponseCustom<?>> T1 fromJson(InputStream json, Class<T1> type) {
        T1 response = null;
        BufferedInputStream buffInput = null;
        try {
            // Wraps the stream only when needed, so mark and reset are available for the second
            // parse below.
            buffInput = (json instanceof BufferedInputStream ? (BufferedInputStream) json : new BufferedInputStream(json));

            // The mark allows 1048576 bytes (1 MiB). If Gson read further before failing, reset
            // throws an IOException, which is handled below.
            buffInput.mark(1048576); // 1mb
            InputStreamReader reader = new InputStreamReader(buffInput);
            Gson gson = GsonFactory.getInstance();
            response = gson.fromJson(reader, type);

        } catch (JsonSyntaxException e) {
            try {
                // On a syntax error the same bytes are read again as the server error shape. That
                // keeps status and errors and sets output to null.
                response = type.newInstance();
                buffInput.reset();
                InputStreamReader reader = new InputStreamReader(buffInput);
                Gson gson = GsonFactory.getInstance();
                Response31_Errors apiResponse = gson.fromJson(reader, Response31_Errors.class);
                ((ResponseCustom<?>) response).result.output = null;
                ((ResponseCustom<?>) response).result.status = apiResponse.result.status;
                ((ResponseCustom<?>) response).result.errors = apiResponse.result.errors;
                
            } catch (InstantiationException e2) {
                MmfLogger.error("Parsing Error Failed", e2);
                if (response != null) {
                    ((ResponseCustom<?>) response).setResultStatus(-1);
                    ((ResponseCustom<?>) response).setError(e2.getMessage());
                }
            } catch (IllegalAccessException e2) {
                MmfLogger.error("Parsing Error Failed", e2);
                if (response != null) {
                    ((ResponseCustom<?>) response).setResultStatus(-1);
                    ((ResponseCustom<?>) response).setError(e2.getMessage());
                }
            } catch (IOException | JsonSyntaxException e2) {
                MmfLogger.error("Parsing Error Failed", e2);
                if (response != null) {
                    ((ResponseCustom<?>) response).setResultStatus(-1);
                    ((ResponseCustom<?>) response).setError(e2.getMessage());
                }
            }
            // Status -1 marks a local parse failure. When neither parse gave a status, the status
            // becomes -1 and the errors are the syntax error message; a status and errors read by
            // the second parse stay.
            if ((response != null) && (response.getResultStatus() == null)) {
                ((ResponseCustom<?>) response).setResultStatus(-1);
                ((ResponseCustom<?>) response).setError("Object Parsing Error: " + e.getMessage());
            }
        }
        // Null when the stream holds no JSON, or when the type could not be instantiated in the
        // error path.
        return response;
    }
    
    // for parsing error back from server side
    private static class Response31_Errors {
        /**
         * Fixing the type argument lets Gson read status and errors without knowing the item type.
         */
        private static class Result31_Errors extends UserSearchResult<List<Void>> {}

        @SerializedName("result")
        public Result31_Errors result;
    }
}
