<div class="form-detail">
<% if (Boolean.TRUE.equals(request.getAttribute("flagExist"))) { %>
<% if (request.getAttribute("flag_FORM_TOPUP_LUMPSUM_URL") != null) { %><a href="${FORM_TOPUP_LUMPSUM_URL}">Top Up Lump Sum</a><% } %>
<% if (request.getAttribute("flag_FORM_SWITCHING_REDIRECTION_URL") != null) { %><a href="${FORM_SWITCHING_REDIRECTION_URL}">Switching Redirection</a><% } %>
<% } else { %><p>No form is available for this policy.</p><% } %>
</div>
